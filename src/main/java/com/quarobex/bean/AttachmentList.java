/*
 * Plain data holder pairing an attachment's name with its ID.
 */
package com.quarobex.bean;

public class AttachmentList {
	public String attachmentname;//附件名称
	public String attachmentid;//附件ID
}
