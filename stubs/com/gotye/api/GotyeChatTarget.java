// Stand-in for the Gotye chat SDK's chat target (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public class GotyeChatTarget {
	private final GotyeChatTargetType type;
	private final String name;

	public GotyeChatTarget(GotyeChatTargetType type, String name) {
		this.type = type;
		this.name = name;
	}

	public GotyeChatTargetType getType() {
		return type;
	}

	/** Targets are known by name here. */
	public long getId() {
		return 0;
	}

	public String getName() {
		return name;
	}
}
