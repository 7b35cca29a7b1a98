// Stand-in for the Gotye chat SDK's message types (a chat service, not rebuilt): not the SDK.
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio, GotyeMessageTypeUserData
}
