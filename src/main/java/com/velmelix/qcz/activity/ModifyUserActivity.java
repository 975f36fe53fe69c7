/*
 * Lets the user edit a stored profile (avatar, nickname, gender, birthday), starting from the
 * values in the "sp_user" preferences and keeping the working copies in fields. Nickname and
 * gender come back from child activities through onActivityResult. The birthday comes from a date
 * picker. The avatar arrives through bmpFactory, is rotated by its EXIF tag, recompressed and
 * cropped square. Tapping save runs MyInfoAsyncTask: it shows the progress dialog, writes
 * avatarBitmap to a cache file off the UI thread, then sends a ModifyUserEvent through HttpClient
 * with this activity's handler. onMessage expects that event back, writes the returned fields into
 * the preferences and closes the screen.
 */
package com.velmelix.qcz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.ModifyUserEvent;
import com.velmelix.qcz.util.BitmapUtil;
import com.velmelix.qcz.util.CreateBmpFactory;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户信息修改界面
 */
public class ModifyUserActivity extends BaseActivity implements View.OnClickListener {
/**
 * Request codes are told apart in onActivityResult; this class passes only the gender, nickname
 * and crop codes to startActivityForResult itself.
 */
private static final int REQUEST_PICK_IMAGE = 101;
	private static final int REQUEST_CAMERA = 102;
private static final int REQUEST_CROP = 103;
private static final int REQUEST_NICKNAME = 104;
private static final int REQUEST_GENDER = 105;

/**
 * These views are filled by ViewUtils.inject in onCreate and are null before it, so
 * bindClickListeners and loadUserInfo must run after the inject call.
 */
@ViewInject(R.id.back_iv) private ImageView backIv;
	@ViewInject(R.id.save_tv) private TextView saveTv;
	@ViewInject(R.id.icon_ryt) private RelativeLayout iconLayout;
	@ViewInject(R.id.icon_iv) private CircleImageView iconIv;
	@ViewInject(R.id.nickname_ryt) private RelativeLayout nicknameLayout;
	@ViewInject(R.id.nickname_tv)private 	TextView nicknameTv;
		@ViewInject(R.id.gender_ryt) private RelativeLayout genderLayout;
			@ViewInject(R.id.gender_tv)private TextView genderTv;
				@ViewInject(R.id.birthday_ryt)private RelativeLayout birthdayLayout;
					@ViewInject(R.id.birthday_tv)
					TextView birthdayTv;

// Uri to the camera captured image.
	private Uri photoUri;
// The camera captured image.

	private String cameraImagePath;
	private File imageFile;
	/**
	 * Working profile values are loaded from preferences, changed by the editors below and read by
	 * uploadInfo when saving.
	 */
	private int userId;
	private String nickname;
	private int gender;
	String birthday;
private ProgressDialog progressDialog;
	CreateBmpFactory bmpFactory;
	private String[] photoSourceItems = {"选择本地图片", "拍照"};


@Override
protected void onCreate(Bundle bundle) {
	super.onCreate(bundle);
	setContentView(R.layout.activity_modify_user);
	ViewUtils.inject(this);
bindClickListeners();
	loadUserInfo();

	// The dialog cannot be cancelled by the user; onPreExecute shows it and onMessage dismisses
	// it.
	progressDialog=new ProgressDialog(this);
	progressDialog.setTitle("");
	progressDialog.setMessage("保存中...");
	progressDialog.setCancelable(false);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	bmpFactory=new CreateBmpFactory(this);
}
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause so
		// the analytics page is paired.
		MobclickAgent.onPageStart("进入用户信息修改页面");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入用户信息修改页面");
		MobclickAgent.onPause(this);
	}

	private void bindClickListeners(){
		backIv.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		saveTv.setOnClickListener(this);
	}

	private void loadUserInfo(){
		// Missing keys fall back to id 0, gender 0 and empty strings, so a fresh install shows the
		// gender-0 label and blank text.
		SharedPreferences sp=getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		userId=sp.getInt("id", 0);
		nickname=sp.getString("nickname", "");
		gender=sp.getInt("gender", 0);
		birthday=sp.getString("birthday", "");
		String imageUrl=sp.getString("iconimg", "");

		if(!TextUtils.isEmpty(imageUrl)){
			ImageLoader.displayImage(RayUtils.toFullUrl(imageUrl), iconIv, null, true, true);
		}

		nicknameTv.setText(nickname);
		// Only gender 1 gets the first label; 0 and any other stored value show the second.
		if(gender == 1){
			genderTv.setText("男孩");
		}else{
			genderTv.setText("女孩");
		}
		birthdayTv.setText(birthday);
	}

	@Override
	public void onMessage(Message message) {
		// The dialog is dismissed before the event is read, so it closes whether or not the save
		// succeeded.
		if (progressDialog != null) progressDialog.dismiss();
		ModifyUserEvent event =(ModifyUserEvent)message.obj;

		// On success the values echoed in the event replace the stored ones and age is recomputed
		// from the birthday; commit writes synchronously before RESULT_OK is set. On failure no
		// result is set, so the caller gets the default cancelled result.
		if (event.success) {
			SharedPreferences.Editor editor = getSharedPreferences("sp_user", Context.MODE_PRIVATE).edit();
			editor.putString("iconimg", event.avatarUrl);
			editor.putString("nickname", event.nickname);
			editor.putInt("gender", event.gender);
			editor.putString("birthday", event.birthday);
			editor.putInt("age", calculateAge(event.birthday));
			editor.commit();
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			finish();
		}

		// finish only schedules closing, so this cleanup still runs; the bitmap is recycled after
		// its last use here.
		if(avatarBitmap != null && !avatarBitmap.isRecycled()){
			avatarBitmap.recycle();
		}

	}

	/**
	 * The method takes the year difference and then subtracts one if this year's month and day are
	 * still ahead. Example: born on the 15th of June in year Y and checked on the 10th of June in
	 * year Y+24, the months are equal and 15 > 10, so the result is 24 - 1 = 23. Null, blank,
	 * unparsable and future birthdays all give 0.
	 */
	public Integer calculateAge(String birthday) {
		if(birthday == null || birthday.trim().length() <= 0){
			return 0;
		}
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		Date birthdate;
		int age = 0;
		try {
			birthdate = formater.parse(birthday);
			Calendar calendar = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			calendar.setTime(birthdate);
			// Calendar.MONTH is zero-based in both calendars, so comparing them stays consistent.
			age = cal.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
			// One year less while this year's birthday is still ahead.
			if (calendar.get(Calendar.MONTH) > cal.get(Calendar.MONTH)) {
				age--;
			} else if (calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
				if (calendar.get(Calendar.DATE) > cal.get(Calendar.DATE)) {
					age--;
				}
			}
			// A birthday later than today makes the difference negative; clamping keeps the stored
			// age at 0.
			if (age < 0) {
				age = 0;
			}
			return age;
		} catch (ParseException e) {
		}

		return 0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.gender_ryt:
				Intent intent = new Intent(this, GenderActivity.class);
				intent.putExtra("gender", gender);
				startActivityForResult(intent, REQUEST_GENDER);

				break;
			case R.id.save_tv:
				// Each tap starts a new task; the task reads the fields as they are at that
				// moment.
				MyInfoAsyncTask myInfoAsyncTask = new MyInfoAsyncTask();
				myInfoAsyncTask.execute();
				break;

			case R.id.nickname_ryt:
				intent = new Intent(this, NicknameActivity.class);
				intent.putExtra("nickname", nickname);
				startActivityForResult(intent, REQUEST_NICKNAME);
				break;

			case R.id.birthday_ryt:
				showBirthdayPicker();
				break;
			case R.id.back_iv:
				finish();
				break;
			case R.id.icon_ryt:
				showPhotoDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * The picker opens on today's date, not on the stored birthday. The chosen date only changes
	 * the field and label until save is tapped.
	 */
	private void showBirthdayPicker(){
		Calendar calendar = Calendar.getInstance();
		int birYear = calendar.get(Calendar.YEAR);
		int birMonth = calendar.get(Calendar.MONTH);
		int birDay = calendar.get(Calendar.DAY_OF_MONTH);

		android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				birthday = year + "-";
				// DatePicker months are zero-based, so index 2 becomes 3. Month and day are then
				// zero-padded to build the "yyyy-MM-dd" form calculateAge parses; for example, 2
				// and 5 yield "-03-05".
				month++;
				if(month > 9){
					birthday += (month + "-");
				}else{
					birthday += ("0" + month + "-");
				}

				if(day > 9){
					birthday += String.valueOf(day);
				}else{
					birthday += ("0" + day);
				}
				birthdayTv.setText(birthday);
			}
		}, birYear, birMonth, birDay);
		datePickerDialog.setTitle("选择生日");
		datePickerDialog.show();
	}

	public int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15 dip at density 1.5 gives
		// 22.5 + 0.5 = 23 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public int pxToDip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Stays 0 until readScreenWidth is called, which onActivityResult does on each image decode.
	 */
	private int screenWidth=0;
	private void readScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
	}


	/**
	 * Only the three pure rotation tags map to degrees; the normal tag, mirrored tags, a missing
	 * tag and a read error all give 0.
	 */
	private int readRotationDegree(String imagePath){
		int rotationDegree=0;
		try {
			ExifInterface exifInterface=new ExifInterface(imagePath);
			int orientation=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation){
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationDegree=90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationDegree=180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationDegree=270;
					break;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotationDegree;
	}



	/**
	 * The bitmap is re-encoded as JPEG starting at quality 100 and dropping 10 each pass until the
	 * size fits. It then decodes those bytes, so the result keeps its dimensions but carries the
	 * compression artefacts.
	 */
	private Bitmap compressBitmap(Bitmap bitmap,int maxSizeKB){
		ByteArrayInputStream inputStream;
		int quality = 100;
		ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		while (true) {
			byte[] buffer=outputStream.toByteArray();
			// Integer division floors the size, so with a 200 KB limit any output up to 205,823
			// bytes (200 × 1024 + 1023) passes.
			int realSize=buffer.length / 1024;
			if (realSize > maxSizeKB) {
				outputStream.reset();
				quality-=10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			} else {
				break;
			}
		}
		inputStream=new ByteArrayInputStream(outputStream.toByteArray());
		bitmap=BitmapFactory.decodeStream(inputStream, null, null);
		return bitmap;
	}
	/**
	 * avatarBitmap holds the processed avatar used by prepareAvatar and recycled in onMessage.
	 * selectedImagePath keeps its last value when getImagePath returns null, so once an image is
	 * chosen the decode below is attempted on every later result too.
	 */
	private Bitmap avatarBitmap;private String selectedImagePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imagePath = bmpFactory.getImagePath(requestCode, resultCode, data);
		if (imagePath != null)
			selectedImagePath = imagePath;
		Bitmap selectedBitmap = bmpFactory.decodeBitmapFromPath(selectedImagePath);
		if(selectedBitmap!=null){
			// A sample size of 2 halves each dimension, so a 4000×3000 photo decodes at 2000×1500,
			// a quarter of the pixels.
			BitmapFactory.Options options=new  BitmapFactory.Options();
			options.inSampleSize=2;
			avatarBitmap=BitmapFactory.decodeFile(selectedImagePath,options);
			int rotationDegree = readRotationDegree(selectedImagePath);
			Matrix matrix=new Matrix();readScreenWidth();
			int diff = screenWidth - dipToPx(getApplicationContext(), 48);
			int imageSize=dipToPx(getApplicationContext(), 172);
			int ratio=imageSize != 0 ? diff * 100 / imageSize : 0;
			float scale=ratio * 0.01f;
			// Only the rotation goes into the matrix, turning the image upright according to its
			// EXIF tag before it is compressed.
			matrix.postRotate(rotationDegree);
			avatarBitmap=Bitmap.createBitmap(avatarBitmap, 0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
			avatarBitmap=compressBitmap(avatarBitmap, 200);
			if(null != avatarBitmap){
				int yOffset;
				// A portrait or square image gets a centered square with side equal to its width.
				// For 600×800, yOffset = 400 − 300 = 100, so rows 100 to 699 are kept. Landscape
				// images are shown uncropped.
				int heightOverWidth = avatarBitmap.getHeight() - avatarBitmap.getWidth();
				if (heightOverWidth >= 0) {
					// crop a centered square from a portrait image
					yOffset = avatarBitmap.getHeight() / 2 - avatarBitmap.getWidth() / 2;
					avatarBitmap=Bitmap.createBitmap(avatarBitmap, 0, yOffset, avatarBitmap.getWidth(), avatarBitmap.getWidth(), null, true);
					iconIv.setImageBitmap(avatarBitmap);
				} else {
					iconIv.setImageBitmap(avatarBitmap);
				}
			}
		}
		switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				if (resultCode == RESULT_OK) {
					try {
						// The picked image is read from the "data" extra and saved at full
						// quality. createImageFile also resets cameraImagePath to the new file.
						Bitmap bitmap = data.getParcelableExtra("data");
						imageFile = createImageFile();
						if (imageFile.exists()) {
							imageFile.delete();
						}
						FileOutputStream fos = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						iconIv.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_CAMERA:
				if (resultCode == RESULT_OK) {
					// The captured file is sent to the system crop action with a 1:1 aspect and
					// 200×200 output. Setting return-data makes the cropped bitmap come back in
					// the "data" extra, which the REQUEST_CROP branch reads.
					cameraImagePath = selectedImagePath;
					photoUri = Uri.fromFile(new File(cameraImagePath));
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(photoUri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_CROP);
				}
				break;
			case REQUEST_CROP:
				if (resultCode == RESULT_OK) {
					try {
						// write the cropped bitmap to file.
						Bitmap bitmap = data.getParcelableExtra("data");
						// The cropped bitmap overwrites the captured file at cameraImagePath, so
						// that path now holds the 200×200 crop.
						imageFile = new File(cameraImagePath);
						if (imageFile.exists()) {
							imageFile.delete();
						}
						FileOutputStream fos = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();

						iconIv.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_NICKNAME:
				if (resultCode == Activity.RESULT_OK) {
					String nickname = data.getStringExtra("nickname");
					// An empty returned nickname is ignored, so the previous name is kept.
					if (!TextUtils.isEmpty(nickname)) {
						this.nickname = nickname;
						nicknameTv.setText(this.nickname);
					}
				}
				break;
			case REQUEST_GENDER:
				if(resultCode == Activity.RESULT_OK){
					// A missing extra yields −1. The label changes only for 1 or 0, but the field
					// takes whatever value arrived.
					int gender = data.getIntExtra("gender", -1);
					if(gender == 1){
						genderTv.setText("男孩");
					}else if(gender == 0){
						genderTv.setText("女孩");
					}
					this.gender = gender;
				}
				break;

			default:
				break;
		}
	}
	private void showPhotoDialog(){
		AlertDialog dialog=new AlertDialog.Builder(this)
				.setItems(new String[] { "相册添加", "拍照添加"},
						new DialogInterface.OnClickListener() {
							@TargetApi(23)
							@Override
							public void onClick(DialogInterface dialogInterface, int which){
								// Item 0 picks from the gallery and item 1 opens the camera. On
								// API 23+ both check only the camera permission; if it is missing,
								// the four permissions are requested with code 1 (camera) or 2
								// (gallery) instead of opening anything.
								switch (which){
									case 1://第二个按钮
										if(Build.VERSION.SDK_INT>=23)
											if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
												requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 1);
											}else{
												bmpFactory.openCamera();
											}
										else
											bmpFactory.openCamera();
										break;
									case 0://第一个按钮
										if(Build.VERSION.SDK_INT>=23)
											if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
												requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 2);
											}else{
												bmpFactory.pickImageFromGallery();
											}
										else
											bmpFactory.pickImageFromGallery();
										break;
									default:
										dialogInterface.dismiss();
										break;
								}
							}
						})
				.create();
		dialog.show();
	}

	private Uri getCameraImageUri(){
		return Uri.fromFile(createImageFile());
	}

	/**
	 * As a side effect this assigns cameraImagePath. Names are timestamped to the second, so two
	 * calls in the same second give the same path, and callers delete any existing file there
	 * before writing.
	 */
	private File createImageFile(){
		String imagePath = RayUtils.getDiskCacheDir(this);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		cameraImagePath = imagePath + File.separator + "IMG_" + timeStamp + ".jpg";
		return new File(cameraImagePath);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs prepareAvatar
	 * on a worker thread, so the file write stays off the UI thread.
	 */
	public class MyInfoAsyncTask extends AsyncTask<String, Integer, byte[]>{

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		@Override
		protected byte[] doInBackground(String... params) {
			return  prepareAvatar(params);

		}

		@Override
		protected void onPostExecute(byte[] thumbData) {
			uploadInfo(thumbData);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		/**
		 * When an avatar bitmap exists, it is saved as JPEG into a new cache file that becomes
		 * imageFile. Otherwise imageFile keeps any file set by the pick or crop branches. The
		 * method always returns null, so uploadInfo receives null.
		 */
		protected byte[] prepareAvatar(String... strings) {
			if(avatarBitmap != null){
				try {
					imageFile = createImageFile();
					if (imageFile.exists()) {
						imageFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(imageFile);
					Matrix matrix = new Matrix();
					matrix.postRotate(readRotationDegree(cameraImagePath));
					avatarBitmap = Bitmap.createBitmap(avatarBitmap, 0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
					BitmapUtil.saveBitmapAsJpeg(avatarBitmap, imageFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		protected void updateProgress(Integer... integers) {
			super.onProgressUpdate(integers);
		}

		/**
		 * The event is built from the fields at post-execute time and sent with this activity's
		 * handler; onMessage expects the reply message's obj to be a ModifyUserEvent.
		 */
		protected void uploadInfo(byte[] bytes) {
			super.onPostExecute(bytes);
			ModifyUserEvent event = new ModifyUserEvent(userId, imageFile, nickname, gender, birthday);
			new HttpClient(getApplicationContext(), ModifyUserActivity.this.getHandler(), event).send();
		}
	}

}
