// Stand-in for the Gotye chat SDK's NotifyListener (a chat service, not rebuilt): not the SDK.
package com.gotye.api.listener;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;

public interface NotifyListener extends GotyeListener {
	void onReceiveMessage(int code, GotyeMessage message, boolean srcIsMe);

	void onReceiveNotify(int code, GotyeNotify notify);

	void onNotifyStateChanged();

	void onAddFriend(int code, GotyeUser user);

	void onRemoveFriend(int code, GotyeUser user);

	void onSendMessage(int code, GotyeMessage message);
}
