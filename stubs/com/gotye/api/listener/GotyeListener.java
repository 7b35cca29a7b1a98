// Stand-in for the Gotye chat SDK's listener root (a chat service, not rebuilt): not the SDK.
package com.gotye.api.listener;

public interface GotyeListener {
}
