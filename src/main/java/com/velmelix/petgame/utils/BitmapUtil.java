/*
 * Decodes and resizes bitmaps, recycling the source once a scaled copy exists, and reports a
 * bitmap's memory size across API levels.
 */
package com.velmelix.petgame.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public final class BitmapUtil {

	private BitmapUtil() {
	}

	public static Bitmap decodeScaled(Resources resources, int resourceId,
			int width, int height) {
		return scaleBitmap(BitmapFactory.decodeResource(resources, resourceId),
				width, height);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// The input is recycled only when a new copy is made, so callers must not touch the passed
		// bitmap afterwards unless it already had the requested size.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height,
					true);
			bitmap.recycle();
			bitmap = scaled;
			System.gc();
		}
		return bitmap;
	}

	@TargetApi(12)
	public static int getByteSize(Bitmap bitmap) {
		if (bitmap == null)
			return -1;

		if (Build.VERSION.SDK_INT < 12) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else {
			return bitmap.getByteCount();
		}
	}

}
