// Stand-in for ShareSDK's entry point (a share service, not rebuilt): not the SDK.
// Sharing goes through Android's own share chooser (see OnekeyShare); there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
