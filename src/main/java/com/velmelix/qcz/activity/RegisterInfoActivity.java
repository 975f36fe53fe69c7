/*
 * Collects the new account's avatar, nickname, gender and birthday, then registers it with the
 * phone and password from the launching intent. Nickname and gender come back from child
 * activities through onActivityResult, the birthday from a date dialog, and the avatar from
 * CreateBmpFactory's gallery or camera flow, cropped to a square. Pressing register validates all
 * four, writes the avatar to a JPEG in RegisterAsyncTask, then sends a RegEvent through
 * HttpClient. onMessage receives the reply, stores the user in the sp_user preferences and moves
 * to MainActivity on success.
 */
package com.velmelix.qcz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.RegEvent;
import com.velmelix.qcz.util.BitmapUtil;
import com.velmelix.qcz.util.CreateBmpFactory;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 注册第二步：头像、昵称、性别、生日
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 101 and 102 must equal CreateBmpFactory's gallery and camera request codes, because that
	 * class starts the pick and capture activities with its own constants and onActivityResult
	 * routes their results by these values.
	 */
	private static final int REQUEST_PICK_IMAGE = 101;
	private static final int REQUEST_CAMERA = 102;
	private static final int REQUEST_NICKNAME = 104;
	private static final int REQUEST_GENDER = 105;

	@ViewInject(R.id.back_tv) private TextView backTv;
	@ViewInject(R.id.icon_ryt) private RelativeLayout iconLayout;
	@ViewInject(R.id.icon_iv) private CircleImageView iconIv;
	@ViewInject(R.id.nickname_ryt) private RelativeLayout nicknameLayout;
	@ViewInject(R.id.nickname_tv) private TextView nicknameTv;
	@ViewInject(R.id.gender_ryt) private RelativeLayout genderLayout;
	@ViewInject(R.id.gender_tv) private TextView genderTv;
	@ViewInject(R.id.birthday_ryt) private RelativeLayout birthdayLayout;
	@ViewInject(R.id.birthday_tv) private TextView birthdayTv;
	@ViewInject(R.id.register_btn) private Button registerBtn;

	/**
	 * Read from the phone and pwd intent extras and passed unchanged into RegEvent; null if the
	 * extras are absent.
	 */
	private String phone;
	private String pwd;
	/**
	 * Empty means not yet chosen, which validateInput rejects.
	 */
	private String nickname = "";
	/**
	 * -1 means not chosen; the gender screen returns 1 or 0, shown as boy or girl.
	 */
	private int gender = -1;
	/**
	 * Empty until a date is picked, then yyyy-MM-dd as built in showBirthdayPicker.
	 */
	private String birthday = "";
	/**
	 * The last path a pick or capture result gave; a later result with no path leaves it
	 * unchanged.
	 */
	private String selectedImagePath;
	/**
	 * The square avatar shown in iconIv and written to imageFile on register; null until an image
	 * decodes, and validateInput checks it first.
	 */
	private Bitmap avatarBitmap;
	/**
	 * Set on the background thread in doInBackground and read in onPostExecute, which AsyncTask
	 * runs after it on the main thread.
	 */
	private File imageFile;
	/**
	 * Shown in onPreExecute and dismissed only in onMessage; it is not cancelable, so register
	 * cannot be tapped again while a request is out.
	 */
	private ProgressDialog progressDialog;
	CreateBmpFactory bmpFactory;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_register_info);
		// Must run before bindClickListeners, which dereferences the injected views.
		ViewUtils.inject(this);
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("pwd");
		bindClickListeners();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.register_info_saving));
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Built with this activity so pick and capture results come back to onActivityResult here.
		bmpFactory = new CreateBmpFactory(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name here and in onPageEnd must match for the two calls to pair up.
		MobclickAgent.onPageStart("进入注册资料页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入注册资料页面");
		MobclickAgent.onPause(this);
	}

	private void bindClickListeners() {
		backTv.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	/**
	 * Casts every message's obj to RegEvent, so this screen's handler must carry only the
	 * registration reply; HttpClient puts the event there after filling success and the user
	 * fields.
	 */
	@Override
	public void onMessage(Message message) {
		if (progressDialog != null) progressDialog.dismiss();
		RegEvent event = (RegEvent) message.obj;
		if (event.success) {
			// 与登录成功时保存相同的用户信息
			SharedPreferences sharedPreferences = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("id", event.userId);
			editor.putString("nickname", event.nickname);
			editor.putString("iconimg", event.avatarUrl);
			editor.putString("loginname", event.loginName);
			editor.putInt("age", event.age);
			editor.putInt("gender", event.gender);
			editor.putInt("score", event.score);
			editor.putInt("g_day", event.ndays);
			editor.putString("birthday", event.birthday);
			// commit writes synchronously, so the stored user is on disk before MainActivity
			// starts.
			editor.commit();
			// Also closes the login screen if its static instance is still set, so going back from
			// MainActivity does not reach it.
			if (LoginActivity.instance != null) {
				LoginActivity.instance.finish();
			}
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			// On failure the screen stays with every choice kept, so register can be tapped again.
			RayUtils.showShortToast(this, getString(R.string.register_info_failed));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.gender_ryt:
				// Passes the current gender, -1 if none, so the child screen can preselect it.
				Intent intent = new Intent(this, GenderActivity.class);
				intent.putExtra("gender", gender);
				startActivityForResult(intent, REQUEST_GENDER);
				break;
			case R.id.nickname_ryt:
				intent = new Intent(this, NicknameActivity.class);
				intent.putExtra("nickname", nickname);
				startActivityForResult(intent, REQUEST_NICKNAME);
				break;
			case R.id.birthday_ryt:
				showBirthdayPicker();
				break;
			case R.id.icon_ryt:
				showPhotoDialog();
				break;
			case R.id.register_btn:
				// Nothing is sent unless all four fields pass.
				if (validateInput()) {
					new RegisterAsyncTask().execute();
				}
				break;
			case R.id.back_tv:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks avatar, nickname, gender and birthday in that order and toasts only the first missing
	 * one; true only when none is missing.
	 */
	private boolean validateInput() {
		boolean result = false;
		if (avatarBitmap == null) {
			RayUtils.showShortToast(this, getString(R.string.register_info_need_icon));
		} else if (TextUtils.isEmpty(nickname)) {
			RayUtils.showShortToast(this, getString(R.string.register_info_need_nickname));
		} else if (gender == -1) {
			RayUtils.showShortToast(this, getString(R.string.register_info_need_gender));
		} else if (TextUtils.isEmpty(birthday)) {
			RayUtils.showShortToast(this, getString(R.string.register_info_need_birthday));
		} else {
			result = true;
		}
		return result;
	}

	private void showBirthdayPicker() {
		// The dialog opens on today's date.
		Calendar calendar = Calendar.getInstance();
		android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// yyyy-MM-dd, the picker's month is zero-based
				birthday = year + "-";
				// Worked example: year 1995, month 2 and day 7 become month 3 here, then both are
				// zero-padded, giving 1995-03-07; month 10 or day 12 get no padding.
				month++;
				if (month > 9) {
					birthday += (month + "-");
				} else {
					birthday += ("0" + month + "-");
				}
				if (day > 9) {
					birthday += String.valueOf(day);
				} else {
					birthday += ("0" + day);
				}
				birthdayTv.setText(birthday);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(getString(R.string.register_info_pick_birthday));
		datePickerDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_PICK_IMAGE:
			case REQUEST_CAMERA:
				// Null on a cancelled result, in which case the earlier selectedImagePath is
				// decoded and cropped again; with no earlier path the decode returns null and the
				// avatar stays as it was.
				String imagePath = bmpFactory.getImagePath(requestCode, resultCode, data);
				if (imagePath != null)
					selectedImagePath = imagePath;
				Bitmap selectedBitmap = bmpFactory.decodeBitmapFromPath(selectedImagePath);
				if (selectedBitmap != null) {
					avatarBitmap = selectedBitmap;
					// crop a centered square
					int size = Math.min(avatarBitmap.getWidth(), avatarBitmap.getHeight());
					// For a decoded 1080x1920 bitmap, size is 1080 and the crop starts at x 0, y
					// 420, cutting 420 pixels off the top and the bottom.
					avatarBitmap = Bitmap.createBitmap(avatarBitmap, (avatarBitmap.getWidth() - size) / 2,
							(avatarBitmap.getHeight() - size) / 2, size, size);
					iconIv.setImageBitmap(avatarBitmap);
				}
				break;
			case REQUEST_NICKNAME:
				if (resultCode == Activity.RESULT_OK) {
					String nickname = data.getStringExtra("nickname");
					if (!TextUtils.isEmpty(nickname)) {
						this.nickname = nickname;
						nicknameTv.setText(this.nickname);
					}
				}
				break;
			case REQUEST_GENDER:
				if (resultCode == Activity.RESULT_OK) {
					// -1 when the extra is missing; a value other than 1 or 0 leaves the label
					// unchanged but is still stored below, so a missing extra resets gender to not
					// chosen.
					int gender = data.getIntExtra("gender", -1);
					if (gender == 1) {
						genderTv.setText(getString(R.string.register_info_boy));
					} else if (gender == 0) {
						genderTv.setText(getString(R.string.register_info_girl));
					}
					this.gender = gender;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each choice checks its runtime permission first and, when it is held, starts the bmpFactory
	 * activity whose result reaches onActivityResult.
	 */
	private void showPhotoDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(new String[]{getString(R.string.register_info_pick_gallery), getString(R.string.register_info_pick_camera)},
						new DialogInterface.OnClickListener() {
							@TargetApi(23)
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Item 0 is the gallery and item 1 the camera, matching the order
								// of the array above.
								switch (which) {
									case 1:
										// checkSelfPermission and requestPermissions exist only
										// from API 23, hence the SDK_INT guard and @TargetApi;
										// below 23 the camera opens directly. Request code 1 here
										// and 2 below are matched in onRequestPermissionsResult.
										if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
											requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
										} else {
											bmpFactory.openCamera();
										}
										break;
									case 0:
										if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
											requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
										} else {
											bmpFactory.pickImageFromGallery();
										}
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read: CAMERA for request 1 and READ_EXTERNAL_STORAGE for
		// request 2. An empty array or a denial starts nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 1) {
				bmpFactory.openCamera();
			} else if (requestCode == 2) {
				bmpFactory.pickImageFromGallery();
			}
		}
	}

	/**
	 * Names the file by the current second in the disk cache directory, so two calls within one
	 * second give the same path.
	 */
	private File createImageFile() {
		String imagePath = RayUtils.getDiskCacheDir(this);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(imagePath + File.separator + "IMG_" + timeStamp + ".jpg");
	}

	/**
	 * 后台写入头像文件，然后在主线程发送注册请求
	 */
	public class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// A file of the same name is deleted before the JPEG is written.
			imageFile = createImageFile();
			if (imageFile.exists()) {
				imageFile.delete();
			}
			BitmapUtil.saveBitmapAsJpeg(avatarBitmap, imageFile);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread once the file is written; HttpClient then sends on its own
			// thread and delivers the filled event to getHandler().
			RegEvent event = new RegEvent(phone, pwd, imageFile, nickname, gender, birthday);
			new HttpClient(RegisterInfoActivity.this, getHandler(), event).send();
		}
	}
}
