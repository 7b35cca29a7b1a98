/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.bitmap;

/** Handed to the load callbacks; the settings themselves live in BitmapUtils. */
public class BitmapDisplayConfig {
}
