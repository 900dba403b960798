package com.raldevio.epz.bean;

import java.io.Serializable;

/**
 * 服务端随结果下发的通知（新消息提醒）。各界面只经 getNotice() 取出并传递它，不读其内容，
 * 现有的解析器也都不填它。
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

}
