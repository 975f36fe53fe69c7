/*
 * Lets subclasses get a photo file from the camera or the gallery, optionally cropped and
 * downscaled, with the outcome reported through PhotoCallback. takePhoto stores the request in
 * photoConfig and shows a chooser, and the chosen intent's result comes back through
 * onActivityResult. Gallery images are copied into the target file. The file is then either scaled
 * and reported, or sent to a crop step whose output is written back over the target before
 * scaling. photoConfig is the state shared across these steps, so only one request can be tracked
 * at a time.
 */
package com.velmelix.uiframework.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.velmelix.AppDirs;
import com.velmelix.R;
import com.velmelix.util.image.ImageFileWriter;
import com.velmelix.uiframework.widget.ChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class TakePhotoActivity extends BaseActivity {

    /**
     * Request codes that mark this class's results in onActivityResult: camera 1, album 2, crop 3.
     * Results with other codes are left alone.
     */
    private final int cameraRequestCode = 1;
    private final int cropRequestCode = 3;
    private final int albumRequestCode = 2;
    /**
     * Settings of the current request. Each takePhoto call replaces it, and it is cleared only
     * when a step returns a result other than OK.
     */
    PhotoConfig photoConfig;

    /**
     * Uses the default chooser title and aspectX 0, so this overload never crops.
     */
    public final void takePhoto(String outFileName, int sizeLimit, int quality, PhotoCallback callback) {
        showPhotoChooser(null, outFileName, sizeLimit, quality, 0, callback);
    }


    public final void takePhoto(String title, String outFileName, int sizeLimit, int quality, int aspectX,PhotoCallback callback) {
        showPhotoChooser(title, outFileName, sizeLimit, quality, aspectX,callback);
    }


    /**
     * aspectX of 0 skips cropping; any other value crops to aspectX:1. Each call replaces
     * photoConfig, so only one request is tracked at a time.
     */
    private final void showPhotoChooser(String title, String outFileName, int sizeLimit, int quality, int aspectX,PhotoCallback callback) {

        photoConfig = new PhotoConfig();
        // outFileName is appended directly to AppDirs.BASE_PATH, so it must be a name or path
        // relative to that base.
        photoConfig.filePath = AppDirs.BASE_PATH + outFileName;
        photoConfig.sizeLimit = sizeLimit;
        photoConfig.quality = quality;
        photoConfig.aspectX = aspectX;
        photoConfig.callback = callback;

        ChooserDialog chooserDialog = new ChooserDialog(this, getResources().getStringArray(R.array.photo_chooser),
                new ChooserDialog.ClickCallback() {
                    @Override
                    public void onItemClicked(int pos, String item) {
                        // Positions index R.array.photo_chooser: 0 starts the camera and 1 the
                        // album picker; any other position does nothing.
                        switch (pos) {
                            case 0:
                                Intent imageCaptureIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes straight to the target file, so a camera
                                // result needs no copy step.
                                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoConfig.filePath)));
                                startActivityForResult(imageCaptureIntent,
                                        cameraRequestCode);

                                break;

                            case 1:
                                Intent openAlbumIntent = new Intent(
                                        Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                startActivityForResult(openAlbumIntent,
                                        albumRequestCode);
                                break;

                        }

                    }
                }
        );   chooserDialog.withTitle(title == null ? getString(R.string.chooser_default_title) : title).show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super forwards the result to the presenter first, so the presenter also sees these
        // request codes.
        super.onActivityResult(requestCode, resultCode, data);

        if (photoConfig != null && (requestCode == cameraRequestCode ||
                requestCode == cropRequestCode ||
                requestCode == albumRequestCode)) {

            if (resultCode == Activity.RESULT_OK) {

                try {

                    // Crop result: the cropped temp file is decoded, saved over the target file
                    // and deleted, then the target is scaled.
                    if (requestCode == cropRequestCode) {
                        File tmp = new File(photoConfig.croppedPath);
                        Uri cropFileUri = Uri.fromFile(tmp);
                        Bitmap photoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropFileUri));

                        ImageFileWriter.saveBitmap(photoConfig.filePath, photoBitmap, true);
                        tmp.delete();

                        this.saveScaledBitmap();

                        photoConfig.callback.onPhotoPicked(photoConfig.filePath);
                    } else {

                        if (requestCode == albumRequestCode) {
                            // A failed album copy is reported to the caller as a cancel.
                            try {
                                // A null result intent or URI throws here and is reported as
                                // onCanceled.
                                copyUriToFile(data.getData());
                            } catch (Exception e) {
                                photoConfig.callback.onCanceled();
                                return;
                            }
                        }

                        // Example: aspectX 0 finishes here, while aspectX 4 first crops to a 4:1
                        // box and finishes when the crop result arrives.
                        if (photoConfig.aspectX == 0) {
                            this.saveScaledBitmap();

                            photoConfig.callback.onPhotoPicked(photoConfig.filePath);
                        } else {
                            this.startCrop();
                        }

                    }

                } catch (Exception e) {
                    // Any decode, save or scale failure is reported as a cancel, including
                    // division by zero when sizeLimit is 0; photoConfig is kept in that case.
                    photoConfig.callback.onCanceled();
                }
            } else {
                photoConfig.callback.onCanceled();
                // Once cleared, later results are ignored until takePhoto is called again.
                photoConfig = null;
            }
        }
    }

    private void copyUriToFile(Uri uri) throws IOException {
        // Used as a fallback when the media query fails or returns no cursor: the URI's own path
        // is treated as a file path.
        String realPath = uri.getPath();

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null,
                    null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row of the query is read.
                cursor.moveToFirst();
                realPath = cursor.getString(column_index);
                try {
                    cursor.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileInputStream fileInputStream = null;
        FileOutputStream outputStream = null;
        try {
            fileInputStream = new FileInputStream(realPath);
            outputStream = new FileOutputStream(photoConfig.filePath);

            byte[] buffer = new byte[2048];
            int len;

            // Copies in 2048-byte chunks until read returns -1, overwriting the target file.
            while ((len = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Rethrown so that onActivityResult reports a cancel; the finally block still closes
            // both streams.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


    }


    /**
     * 按尺寸限制缩小，并按指定质量保存
     */
    private void saveScaledBitmap() {

        // A bounds-only decode reads the image size without loading pixels. The ratio is the
        // smaller of the integer quotients of width and height by sizeLimit. Example: 3000x2000
        // with sizeLimit 800 gives 3 and 2, so inSampleSize is 2 and a 1500x1000 bitmap is saved
        // at photoConfig.quality. A ratio of 1 or less leaves the file untouched, so quality is
        // not applied in that case.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoConfig.filePath, bitmapOptions);

        int outWidth = bitmapOptions.outWidth;
        int outHeight = bitmapOptions.outHeight;

        int widRatio = outWidth / photoConfig.sizeLimit;
        int heRatio = outHeight / photoConfig.sizeLimit;

        int ratio = Math.min(widRatio, heRatio);
        if (ratio > 1) {
            bitmapOptions.inSampleSize = ratio;
            bitmapOptions.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(photoConfig.filePath,bitmapOptions);
            ImageFileWriter.saveBitmap(photoConfig.filePath, bitmap, true,photoConfig.quality);
        }
    }

    private void startCrop() {


        Uri cropFileUri = Uri.fromFile(new File(photoConfig.filePath));

        // Crop output goes to a fixed temp file under the base path, and every crop reuses that
        // file.
        photoConfig.croppedPath = AppDirs.BASE_PATH + "croptmp.jpg";
        Uri cropOutUri = Uri.fromFile(new File(photoConfig.croppedPath));


        // Asks the system crop activity to crop the target file to aspectX:1 and write a JPEG to
        // the temp file instead of returning bitmap data.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(cropFileUri, "image/*");
        cropIntent.putExtra("crop", true);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", photoConfig.aspectX);
        cropIntent.putExtra("aspectY", 1);

        cropIntent.putExtra("return-data", false);

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(cropIntent, cropRequestCode);
    }

    /**
     * onPhotoPicked receives the final target path; onCanceled is called for results other than OK
     * and for failed steps.
     */
    public interface PhotoCallback {
        void onPhotoPicked(String filePath);

        void onCanceled();
    }


    /**
     * Holder for a single request's settings; croppedPath is set only once cropping starts.
     */
    private final class PhotoConfig {
        public String filePath;
        public int sizeLimit;
        public int quality;
        public int aspectX;
        public PhotoCallback callback;
        public String croppedPath;
    }


}
