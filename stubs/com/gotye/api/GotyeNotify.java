// Stand-in for the Gotye chat SDK's notify (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public class GotyeNotify {
	private final GotyeChatTarget sender;
	private final GotyeChatTarget from;

	public GotyeNotify(GotyeChatTarget sender, GotyeChatTarget from) {
		this.sender = sender;
		this.from = from;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public GotyeChatTarget getFrom() {
		return from;
	}
}
