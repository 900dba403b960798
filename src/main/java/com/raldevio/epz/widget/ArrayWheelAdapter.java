package com.raldevio.epz.widget;

/**
 * WheelView的数据：一个数组，每项显示为它的toString()
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	/**
	 * 项数
	 */
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * 第index项的文字，越界时为null
	 */
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}
}
