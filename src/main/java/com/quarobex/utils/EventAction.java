package com.quarobex.utils;

/**
 * EventBus传递的事件：数据与消息标签
 */
public class EventAction {
	private Object data;
	private String messageTag;

	public EventAction(Object data, String messageTag) {
		this.data = data;
		this.messageTag = messageTag;
	}

	public String getMessageTag() {
		return messageTag;
	}
}
