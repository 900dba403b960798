package com.raldevio.epz.bean;

import java.io.Serializable;

/**
 * 实体基类：可序列化（界面之间经 Intent 传递，AppContext 缓存到文件），并带有服务端随数据下发的通知。
 */
@SuppressWarnings("serial")
public abstract class Base implements Serializable {

	/**
	 * 解析器都不填它，所以通常为 null；界面只把它取出来传递，AppContext 缓存前把它清掉。
	 */
	protected Notice notice;

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

}
