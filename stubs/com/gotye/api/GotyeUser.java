// Stand-in for the Gotye chat SDK's user (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
	public GotyeUser(String name) {
		super(GotyeChatTargetType.GotyeChatTargetTypeUser, name);
	}
}
