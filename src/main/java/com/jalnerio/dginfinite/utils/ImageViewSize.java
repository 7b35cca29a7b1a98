/*
 * Prepares an ID card photo preview: portrait shots are rotated to landscape, and the ImageView is
 * sized to the card's aspect ratio across the screen width.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 身份证照片预览的大小与方向
 */
public class ImageViewSize {
	private Context mContext;

	public ImageViewSize(Context context) {
		mContext = context;
	}

	/** 竖拍的照片转成横向，和身份证的方向一致 */
	public Bitmap RotateImageSize(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() >= bitmap.getHeight()) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// A 90 degree turn swaps the sides, so 600x800 becomes 800x600; filter true smooths the
		// resampling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 预览宽度为屏幕宽度减去左右边距(dp)，高度按身份证比例，内边距(dp) */
	public void setSize(int marginDp, int paddingDp, ImageView imageView) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// marginDp is subtracted once, so it is the total of both side margins, not each one.
		int width = mContext.getResources().getDisplayMetrics().widthPixels - (int) (marginDp * density);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = width;
		// 54/86 is the card's height-to-width ratio; a width of 1000 px gives 627 after integer
		// division.
		lp.height = width * 54 / 86;
		imageView.setLayoutParams(lp);
		int padding = (int) (paddingDp * density);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
