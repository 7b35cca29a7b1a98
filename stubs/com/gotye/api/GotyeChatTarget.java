// Stand-in for the Gotye chat SDK's chat target (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public class GotyeChatTarget {
	private final GotyeChatTargetType type;
	private final long id;
	private final String name;

	public GotyeChatTarget(GotyeChatTargetType type, long id, String name) {
		this.type = type;
		this.id = id;
		this.name = name;
	}

	public GotyeChatTargetType getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
