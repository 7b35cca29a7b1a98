// Stand-in for ShareSDK's authorization page adapter (a share service, not rebuilt): not the SDK.
// The stand-in shows no authorization page, so there is no logo to hide.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}
}
