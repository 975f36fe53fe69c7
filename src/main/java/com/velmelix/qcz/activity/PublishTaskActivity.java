/*
 * Runs the screen where a user posts one day's record for a task: a photo, a short text and a
 * visibility setting. Starting from an image chosen in the picker dialog, onActivityResult
 * decodes, rotates, compresses and previews it. The full image stays in the bitmap field, and the
 * view shows only a centred strip. On publish, MyAsyncTask rotates bitmap again and saves it as a
 * JPEG in a new cache file. It then sends an AddRecordEvent, and onMessage handles the reply by
 * freeing the bitmap and showing an award dialog. createImageFile sets photoPath and photoFile as
 * a side effect, so getExifRotation(photoPath) reads whichever file it named last.
 */
package com.velmelix.qcz.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.AddRecordEvent;
import com.velmelix.qcz.util.BitmapUtil;
import com.velmelix.qcz.util.CreateBmpFactory;
import com.velmelix.qcz.util.RayUtils;
import com.velmelix.qcz.view.AwardDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//发布任务
public class PublishTaskActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PublishTaskActivity";

    @ViewInject(R.id.back_iv)
    private ImageView backImage;


    @ViewInject(R.id.back_ryt)
    private RelativeLayout backLayout;

    @ViewInject(R.id.task_name_tv)
    private TextView taskNameText;

    @ViewInject(R.id.author_tv)
    private TextView authorText;
    @ViewInject(R.id.talk_et)
    private EditText talkEdit;
    @ViewInject(R.id.main_iv)
    private ImageView mainImage;
    @ViewInject(R.id.author_ryt)
    private RelativeLayout authorLayout;

    @ViewInject(R.id.add_img_ryt)
    private RelativeLayout addImageLayout;

    @ViewInject(R.id.publish_tv) private TextView publishText;

    /**
     * Visibility code returned by AuthorSettingActivity under request code 5. The values 0, 1 and
     * 2 get labels, and -1 makes validatePublish refuse to publish.
     */
    private int authorType = 0;//访问权限

    /**
     * Working image: rotated and compressed in onActivityResult, required by validatePublish,
     * rotated and saved in MyAsyncTask, and recycled after a successful publish or in onStop.
     */
    private Bitmap bitmap;

    /**
     * Filled from intent extras in onCreate, each defaulting to 0 when absent; userId comes from
     * the "sp_user" preferences instead.
     */
    private int taskId, typeId, userId;
    private String taskName;
    private int totalDay;

    private String[] pickOptions = {"选择本地图片", "拍照"};
    CreateBmpFactory bmpFactory;
    private Uri photoUri;
    private File photoFile;
    /**
     * Path of the file last named by createImageFile; read for EXIF rotation in onActivityResult
     * and MyAsyncTask.
     */
    private String photoPath;
    /**
     * Last path reported by bmpFactory; kept when a later result reports none, so the decode block
     * reuses the previous image.
     */
    private String imagePath;
    /* 请求识别码 */
    private static final int REQUEST_GALLERY = 101;
    /**
     * Matched in onActivityResult beside request code 5, which is used for the visibility screen.
     */
    private static final int REQUEST_CAMERA = 102;

    private static final int REQUEST_CROP = 103;

    /**
     * Refreshed by initScreenWidth just before each preview-ratio calculation.
     */
    private int screenWidth = 0;
    /**
     * Set on back press and after a successful publish; onStop frees bitmap only while it is set,
     * then clears it.
     */
    private boolean shouldRecycle = false;
    /**
     * Shown in onPreExecute, handed to AddRecordEvent, and dismissed in onMessage.
     */
    private ProgressDialog progressDialog;//加载对话框

    /**
     * ViewUtils.inject must run before setClickListeners, because the annotated view fields stay
     * null until injection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_task);
        ViewUtils.inject(this);
        setClickListeners();
        bmpFactory = new CreateBmpFactory(this);
        taskId = getIntent().getIntExtra("id", 0);
        typeId = getIntent().getIntExtra("typeId", 0);
        taskName = getIntent().getStringExtra("name");
        totalDay = getIntent().getIntExtra("totalDay", 0);
        userId = getSharedPreferences("sp_user", Context.MODE_PRIVATE).getInt("id", 0);

        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // E.g. name "Run" and totalDay 3 give "#Run#第3天了！"; a missing name extra prints as "null".
        taskNameText.setText("#" + taskName + "#" + "第" + totalDay + "天了！");

        //加载对话框设置
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("正在发布...");
        // Not cancelable, so the spinner stays up until onMessage dismisses it.
        progressDialog.setCancelable(false);
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel: at density 1.5, 7 dp
     * gives 10.5 + 0.5 = 11 px.
     */
    public int dipToPx(Context context, float dip) {
        Resources r = context.getResources();
        float scale = r.getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Inverse of dipToPx with the same half-up rounding.
     */
    public int pxToDip(Context context, float px) {
        Resources r = context.getResources();
        float scale = r.getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Full display width in pixels, including the 48 dp that the preview width later subtracts.
     */
    private void initScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }


    private void setClickListeners() {
        addImageLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        authorLayout.setOnClickListener(this);
        publishText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The flag is set after finish(), and the bitmap is actually released later when
            // onStop runs.
            case R.id.back_ryt:
                finish();
                shouldRecycle = true;
                break;
            case R.id.publish_tv://点击发布按钮
                String content = talkEdit.getText().toString().trim();

                // Starts the background save and upload only when an image exists and a visibility
                // is set.
                if (validatePublish()) {
                    new MyAsyncTask().execute("");
                }

                break;
            case R.id.add_img_ryt:
                showPickDialog();
                break;
            // Passes the current visibility so the settings screen can preselect it; the reply
            // comes back under request code 5.
            case R.id.author_ryt:
                Intent intent = new Intent(this, AuthorSettingActivity.class);
                intent.putExtra("authorValue", authorType);
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: each onPageStart here is matched by onPageEnd in onPause.
        MobclickAgent.onPageStart("进入任务发布页面"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入任务发布页面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onMessage(Message message) {
        // The cast assumes every message reaching this activity carries an AddRecordEvent, which
        // is the only event sent from here.
        AddRecordEvent event = (AddRecordEvent) message.obj;
        if (event.success) {
            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The view may show this bitmap itself (an image that was not cropped).
                    mainImage.setImageBitmap(null);
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
                progressDialog.dismiss();
            } catch (OutOfMemoryError e) {
                System.gc();
            } finally {
                // Runs even after an OutOfMemoryError, so the dialog is dismissed and the award
                // dialog still appears.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String awardUrl = event.awardUrl;
                // E.g. userId 42 turns the URL into "...?uid=42"; a null URL stays null and is
                // passed through as is.
                if (awardUrl != null) awardUrl += "?uid=" + userId;
                int foodType = event.foodType;
                AwardDialog dialog = new AwardDialog(this, R.style.DialogStyle, awardUrl, foodType);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                shouldRecycle = true;
            }
        } else {
            // On failure the bitmap is kept, so the user can press publish again with the same
            // image.
            RayUtils.showShortToast(this, getString(R.string.error_network));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guarded by the flag so that an ordinary trip to the gallery, camera or settings screen
        // does not free the image still being edited.
        if (shouldRecycle) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            shouldRecycle = false;
            System.gc();
        }
    }

    /**
     * Checks in order: an image first, then a visibility other than -1; the first failure shows
     * its toast and returns false.
     */
    private boolean validatePublish() {
        boolean result = false;
        if (bitmap == null) {
            RayUtils.showShortToast(this, "请选择记录图片");
        } else if (authorType == -1) {
            RayUtils.showShortToast(this, "请选择权限");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Recompresses bitmap, which replaces the field, and previews it; the crop goes only to the
     * view, so the upload keeps the whole image.
     */
    private void updateMainImage() {
        Matrix m = new Matrix();
        //显示宽度需要的尺寸
        initScreenWidth();
        //需要截图的宽高比
        int width = screenWidth - dipToPx(getApplicationContext(), 48);

        int height = dipToPx(getApplicationContext(), 172);
        float par = 0.0f;
        // par is the target width over height, kept to two decimals by integer division. E.g. 936
        // px by 516 px gives 93600 / 516 = 181, so par is 1.81.
        if (height != 0) {
            par = Float.valueOf(width * 100 / height) * 0.01f;
        }
        //压缩图片
        bitmap = compressBitmap(bitmap, 200);
        if (bitmap != null) {
            //按照需要是宽高比截取图片
            float mar = bitmap.getHeight() / 2 - (float) bitmap.getWidth() / (2 * par);
            // mar is not negative when the image is taller than par requires. E.g. 1000×1500 with
            // par 1.81 gives 750 - 276.2 = 473.8, so the image is cropped. If par were 0, the
            // division would give infinity and skip the crop.
            if (mar >= 0) {
                // The strip is width/2 tall, a 2:1 ratio regardless of par, and centred
                // vertically. For 1000×1500 it starts at 750 - 250 = 500 and is 500 px high.
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 4, bitmap.getWidth(), bitmap.getWidth() / 2, null, true);
                mainImage.setImageBitmap(bmp);
            } else {
                mainImage.setImageBitmap(bitmap);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //将拍好的图片取出来
        String path = bmpFactory.getImagePath(requestCode, resultCode, data);
        // This also runs for request code 5, and then the previous imagePath is decoded and
        // previewed again.
        if (path != null)
            imagePath = path;
        // bmp serves only as a null check; the working copy is decoded again below at reduced
        // size.
        Bitmap bmp = bmpFactory.decodeBitmapFromPath(imagePath);

        if (bmp != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inSampleSize 2 halves each dimension, so a 4000×3000 file decodes as 2000×1500 with
            // a quarter of the pixels.
            opt.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(imagePath, opt);
            int degrees = getExifRotation(imagePath);
            Matrix matrix = new Matrix();
            //显示宽度需要的尺寸
            initScreenWidth();
            //需要截图的宽高比
            int width = screenWidth - dipToPx(getApplicationContext(), 48);
            int height = dipToPx(getApplicationContext(), 172);
            float par = 0.0f;
            if (height != 0) {
                par = Float.valueOf(width * 100 / height) * 0.01f;
            }
            // The rotation is applied before compression and cropping, so width and height in the
            // crop test refer to the upright image.
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            bitmap = compressBitmap(bitmap, 200);
            if (bitmap != null) {
                //按照需要是宽高比截取图片
                float mar = bitmap.getHeight() / 2 - (float) bitmap.getWidth() / (2 * par);
                if (mar >= 0) {
                    Bitmap cropped = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 4, bitmap.getWidth(), bitmap.getWidth() / 2, null, true);
                    mainImage.setImageBitmap(cropped);
                } else {
                    mainImage.setImageBitmap(bitmap);
                }
            }
        }

        switch (requestCode) {

            // Request code 5 is the visibility screen; a result without the extra yields -1, which
            // blanks the label and blocks publishing.
            case 5:
                if (resultCode == RESULT_OK) {
                    authorType = data.getIntExtra("authorValue", -1);
                    switch (authorType) {
                        case 0:
                            authorText.setText("所有人可见");
                            break;
                        case 1:
                            authorText.setText("好友可见");
                            break;
                        case 2:
                            authorText.setText("仅自己可见");
                            break;
                        default:
                            authorText.setText("");
                            break;
                    }
                }
                break;
            // The local bitmap shadows the field, so this.bitmap is written explicitly below.
            case REQUEST_GALLERY:
                Bitmap bitmap = null;
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A content URI is decoded at full size; without one, the result may carry a
                    // small bitmap under the "data" extra.
                    if (uri != null)
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            bitmap = (Bitmap) bundle.get("data");
                        }
                    }
                    if (bitmap != null) {
                        try {
                            // createImageFile also moves photoPath to this new file, which is then
                            // the file read for rotation.
                            photoFile = createImageFile();
                            if(photoFile.exists()){
                                photoFile.delete();
                            }
                            FileOutputStream out = new FileOutputStream(photoFile);
                            Matrix m = new Matrix();
                            int degree = getExifRotation(photoPath);
                            m.postRotate(degree);
                            this.bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), m, true);
                            // Compresses this.bitmap and shows the preview using the same ratio
                            // test as the branch above.
                            updateMainImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // Decodes from photoUri, rotates by the EXIF of photoPath, and hands the
                        // result to updateMainImage.
                        Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                        FileOutputStream os = new FileOutputStream(photoFile);
                        Matrix m = new Matrix();
                        int degree = getExifRotation(photoPath);
                        m.postRotate(degree);
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inSampleSize = 2;
                        BitmapFactory.decodeFile(photoPath, opt);
                        this.bitmap = Bitmap.createBitmap(photo, 0, 0,
                                photo.getWidth(), photo.getHeight(), m, true);
                        updateMainImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private int readExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored, normal and missing
            // orientations all give 0, as does an IOException.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Re-encodes as JPEG, starting at quality 100 and lowering it by 10 while the size in whole KB
     * exceeds maxSizeKB. E.g. 600 KB, then 350 KB, then 190 KB stops at quality 80. Pixel
     * dimensions are unchanged. Because of integer KB, up to 204,799 bytes still passes a 200 KB
     * limit.
     */
    private Bitmap compressBitmap(Bitmap bitmap, int maxSizeKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // The quality > 0 bound caps the loop at eleven encodings; quality 0 is accepted even if
        // it is still too large.
        while (baos.toByteArray().length / 1024 > maxSizeKB && quality > 0) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Decoding the compressed bytes returns a new bitmap; decodeStream returns null if the
        // bytes cannot be decoded, and callers check for that.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }


    /**
     * Item 0 opens the gallery and item 1 the camera. On API 23 and above, only CAMERA is checked
     * first, and on refusal four permissions are requested with code 2 for the gallery or 1 for
     * the camera. onRequestPermissionsResult resumes the chosen action.
     */
    private void showPickDialog() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"相册添加", "拍照添加"},
                new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // 图库
                            case 0:
                                if (Build.VERSION.SDK_INT >= 23) {
                                    //如果 API level 是大于等于 23(Android 6.0) 时
                                    //判断是否具有权限
                                    if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        //弹框提示用户授权
                                        requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 2);
                                    } else {
                                        bmpFactory.pickImageFromGallery();
                                    }
                                } else {
                                    //如果 API level 是小于 23(Android 5.1) 时
                                    bmpFactory.pickImageFromGallery();
                                }
                                break;
                            // 拍照
                            case 1:
                                if (Build.VERSION.SDK_INT >= 23) {
                                    //如果 API level 是大于等于 23(Android 6.0) 时
                                    //判断是否具有权限
                                    if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        //弹框提示用户授权
                                        requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 1);
                                    } else {
                                        bmpFactory.openCamera();
                                    }
                                } else {
                                    //如果 API level 是小于 23(Android 5.1) 时
                                    //开启相机
                                    bmpFactory.openCamera();
                                }
                                break;
                            default:
                                dialog.dismiss();
                        }
                    }
                }).create().show();
    }


    private Uri getPhotoUri() {
        File file = createImageFile();
        return Uri.fromFile(file);
    }

    /**
     * Reads only grantResults[0], the CAMERA entry, since CAMERA is listed first. When granted,
     * code 1 opens the camera and code 2 the gallery; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 || requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Map<String, Integer> perm_buff = new HashMap<>();
                perm_buff.put(android.Manifest.permission.CAMERA,
                        PackageManager.PERMISSION_GRANTED);
                perm_buff.put(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                perm_buff.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                perm_buff.put(android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        PackageManager.PERMISSION_GRANTED);
                if (requestCode == 1) {
                    //请求打开相机权限
                    if (perm_buff.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        bmpFactory.openCamera();
                    }
                } else if (requestCode == 2) {
                    bmpFactory.pickImageFromGallery();
                }
            }
        }
    }

    /**
     * Builds cache-dir/IMG_yyyyMMdd_HHmmss.jpg without creating it on disk. Two calls within the
     * same second give the same path, which is why callers delete an existing file first.
     */
    private File createImageFile() {
        String storageDir = RayUtils.getDiskCacheDir(this);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        photoPath = storageDir + File.separator + "IMG_" + timeStamp + ".jpg";
        photoFile = new File(photoPath);
        return photoFile;
    }

    //读取图片的EXIF旋转角度
    private int getExifRotation(String fileName) {
        // Same mapping as readExifRotation: 90, 180 or 270 for the pure rotations, otherwise 0,
        // and 0 on an IOException.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(fileName);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Saves the image off the UI thread, then starts the upload back on the UI thread.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected byte[] doInBackground(String... strings) {
            // result is never assigned, so every path returns null and the upload uses photoFile
            // instead of the bytes.
            byte[] result = null;
            FileOutputStream os = null;
            try {
                // Gives each publish a new timestamped file and redirects photoPath to it before
                // the rotation is read.
                photoFile = createImageFile();
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                os = new FileOutputStream(photoFile);
                Matrix m = new Matrix();
                int degree = getExifRotation(photoPath);
                m.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);

                // Failures here are only logged; the upload still starts with whatever photoFile
                // holds.
                BitmapUtil.saveBitmapAsJpeg(bitmap, photoFile);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            uploadRecord(bytes);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publishProgressUpdate(values);
        }

        /**
         * Shows the non-cancelable spinner before background work begins, which blocks repeat taps
         * on publish.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected void uploadRecord(byte[] bytes) {
            super.onPostExecute(bytes);
            //上传
            String content = talkEdit.getText().toString().trim();
            // The text is re-read at send time, so edits made while the file was being saved are
            // included.
            AddRecordEvent event = new AddRecordEvent(authorType, content, typeId, taskId, userId, photoFile, progressDialog);
            // onMessage casts its message to AddRecordEvent, which matches the event sent here.
            new HttpClient(getApplicationContext(), getHandler(), event).send();
        }

        protected void publishProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


}
