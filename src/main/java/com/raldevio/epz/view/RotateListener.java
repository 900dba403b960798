package com.raldevio.epz.view;

/**
 * 转盘停下时的回调
 */
public interface RotateListener {

	/**
	 * @param str 停在指针下的奖项文字
	 */
	public void showEndRotate(String str);
}
