package com.obrinia.gtrack.chatbubble;

/**
 * One row of the chat list: a status row (the date) or a message with its sender, time, type and
 * url, as AwesomeAdapter shows them.
 */
public class Message {
	private String sender, time, message, type, url;
	private boolean isMine, isStatusMessage;

	public Message(boolean isStatusMessage, String message) {
		this.isStatusMessage = isStatusMessage;
		this.message = message;
	}

	public Message(String sender, String time, String message, boolean isMine, String type, String url) {
		this.sender = sender;
		this.time = time;
		this.message = message;
		this.isMine = isMine;
		this.type = type;
		this.url = url;
	}

	public String getSender() {
		return sender;
	}

	public String getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isMine() {
		return isMine;
	}

	public boolean isStatusMessage() {
		return isStatusMessage;
	}
}
