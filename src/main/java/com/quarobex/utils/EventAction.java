/*
 * Wraps a message tag for an event, and getMessageTag is the only value it exposes.
 */
package com.quarobex.utils;

/**
 * EventBus传递的事件：消息标签
 */
public class EventAction {
	private String messageTag;

	public EventAction(Object data, String messageTag) {
		this.messageTag = messageTag;
	}

	public String getMessageTag() {
		return messageTag;
	}
}
