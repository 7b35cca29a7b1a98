/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/** Shows the loaded bitmap, or the load-failed image, in the container. */
public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

    @Override
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                BitmapLoadFrom from) {
        // Shows the bitmap at once; xUtils also plays the config's display animation, if set.
        setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    @Override
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        setDrawable(container, drawable);
    }
}
