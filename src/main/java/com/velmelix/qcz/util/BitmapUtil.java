package com.velmelix.qcz.util;

import android.graphics.Bitmap;

import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;

import java.io.File;

/**
 * Writes the bitmap that is uploaded as a record or avatar image.
 */
public class BitmapUtil {

    /**
     * Saves the bitmap to file as a JPEG at quality 100; the bitmap stays usable.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, File file) {
        // Does file I/O on the calling thread; the registration screen calls it from
        // doInBackground.
        CommonUtil.saveBitmap(file.getPath(), bitmap, false);
    }
}
