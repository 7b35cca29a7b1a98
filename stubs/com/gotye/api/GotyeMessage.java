// Stand-in for the Gotye chat SDK's message (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public class GotyeMessage {
	private final GotyeUser sender;
	private final GotyeMessageType type;
	private final String text;
	private final byte[] extraData;
	boolean read;

	public GotyeMessage(GotyeUser sender, GotyeMessageType type, String text, byte[] extraData) {
		this.sender = sender;
		this.type = type;
		this.text = text;
		this.extraData = extraData;
	}

	public GotyeUser getSender() {
		return sender;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public boolean isRead() {
		return read;
	}
}
