package com.raldevio.epz.bean;

/**
 * 带编号的实体基类。解析器直接给 id 赋值（同包可见），有自己 id 字段的子类（Goods、Line、Onroad 等）覆盖 getId。
 */
@SuppressWarnings("serial")
public abstract class Entity extends Base {

	protected int id;

	public int getId() {
		return id;
	}

}
