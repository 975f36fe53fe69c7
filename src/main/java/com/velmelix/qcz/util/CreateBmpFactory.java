package com.velmelix.qcz.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks an image from the gallery (request 101) or takes one with the camera (request 102) for
 * the given activity, and turns the result into a file path and a bitmap.
 */
public class CreateBmpFactory {

    /**
     * Activities that route results here must use these same codes.
     */
    private static final int REQUEST_GALLERY = 101;
    private static final int REQUEST_CAMERA = 102;

    private Activity activity;
    /**
     * Set by openCamera and returned for the next camera result; a second openCamera before that
     * result replaces it.
     */
    private String cameraImagePath;

    public CreateBmpFactory(Activity activity) {
        this.activity = activity;
    }

    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The camera writes the photo into a new file in the cache directory.
     */
    public void openCamera() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        cameraImagePath = RayUtils.getDiskCacheDir(activity) + File.separator + "CAM_" + timeStamp + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The path of the picked or taken image, or null when the result is not one of this
     * factory's requests or was not OK.
     */
    public String getImagePath(int requestCode, int resultCode, Intent data) {
        // With EXTRA_OUTPUT the camera may return no data, so its path comes from cameraImagePath,
        // not the intent.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_CAMERA) {
            return cameraImagePath;
        }
        if (requestCode != REQUEST_GALLERY || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file URI carries the path itself; a content URI needs the DATA lookup below.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is DATA, the only one requested; an empty cursor leaves path null.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the image scaled down to about the screen width; null for a null or unreadable
     * path.
     */
    public Bitmap decodeBitmapFromPath(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode returns no bitmap and reports -1 for a file it cannot read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int screenWidth = RayUtils.getScreenWidth(activity);
        int sampleSize = 1;
        // Halves until one more halving would drop below the screen width: 4000 px wide on a 1080
        // px screen gives 2, decoding 2000 px. The screenWidth > 0 check stops an endless loop
        // when the width is 0.
        while (screenWidth > 0 && options.outWidth / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // May still return null when the full decode fails.
        return BitmapFactory.decodeFile(path, options);
    }
}
