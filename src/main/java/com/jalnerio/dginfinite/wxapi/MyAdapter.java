/*
 * Hides the share SDK's own logo on its authorization screen when that screen is created.
 */
package com.jalnerio.dginfinite.wxapi;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
  public void onCreate() {
     //隐藏分享sdk自己的logo
     hideShareSDKLogo();
  }

}
