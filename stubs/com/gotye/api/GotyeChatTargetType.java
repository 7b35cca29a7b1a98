// Stand-in for the Gotye chat SDK's target types (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public enum GotyeChatTargetType {
	GotyeChatTargetTypeUser
}
