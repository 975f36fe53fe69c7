/*
 * Runs the settings screen: it shows the saved avatar and nickname from the "sp_user" preferences
 * and sends every row tap through one onClick switch. A version check sends a VersionEvent through
 * HttpClient with the handler from BaseActivity, and the reply comes back in onMessage. If the
 * server's version code differs from the installed one and a download path is given, downloadApk
 * shows a progress dialog and, on a worker thread, downloads the file with downloadFile, checks it
 * with isSignedAsInstalledPackage and opens it with installApk. Logout clears the stored tasks and
 * the user id, then opens the login screen.
 */
package com.velmelix.qcz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.VersionEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.litepal.crud.DataSupport;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{


    @ViewInject(R.id.logout_btn)
    private Button logoutButton;

    @ViewInject(R.id.icon_iv)
    private ImageView iconImage;

    @ViewInject(R.id.nickname_tv)
    private TextView nicknameText;

    @ViewInject(R.id.cache_ryt)
    private RelativeLayout cacheLayout;

    @ViewInject(R.id.check_version_ryt)
    private RelativeLayout checkVersionLayout;

    @ViewInject(R.id.about_ryt)
    private RelativeLayout aboutLayout;

    @ViewInject(R.id.protocol_ryt)
    private RelativeLayout protocolLayout;

    @ViewInject(R.id.update_pwd_ryt)
    private RelativeLayout updatePwdLayout;

    @ViewInject(R.id.modify_ryt)
    private RelativeLayout modifyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come after setContentView because the views are looked up in the layout just set,
        // and before initClickListeners, which dereferences the injected fields.
        ViewUtils.inject(this);
        MobclickAgent.onEvent(this, "进入设置页面");

        initClickListeners();

        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "退出设置页面");
    }

    private void initClickListeners() {
        findViewById(R.id.back_ryt).setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
    }

    /**
     * Reads the avatar and nickname from "sp_user"; the avatar is loaded only when a non-empty
     * path is stored, turned into a full URL first, while a missing nickname shows as an empty
     * string. onActivityResult calls this again after the profile is edited.
     */
    private void loadUserInfo() {
        SharedPreferences pref = getSharedPreferences("sp_user", Activity.MODE_PRIVATE);
        String iconImg = pref.getString("iconimg", "");
        if(!TextUtils.isEmpty(iconImg)){
            ImageLoader.displayImage(RayUtils.toFullUrl(iconImg), iconImage, null, true, true);
        }
        nicknameText.setText(pref.getString("nickname", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name here matches the one passed to onPageEnd in onPause, so each visible
        // period is counted as one page view.
        MobclickAgent.onPageStart("进入设置页面");
        MobclickAgent.onResume(this);          //统计时长
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入设置页面");
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ryt:
                // Returns result code 1001 with an empty intent so the calling screen can tell the
                // back row was used.
                setResult(1001, new Intent());
                finish();
                break;

            case R.id.modify_ryt:
                Intent intent2User = new Intent(this, ModifyUserActivity.class);
                // Request code 1000 is matched in onActivityResult to refresh the shown profile.
                startActivityForResult(intent2User, 1000);
                break;

            case R.id.cache_ryt:
                // Deletes the "cache_qcz" disk cache first, then the files under cache_image in
                // the disk cache folder; an IOException anywhere in the block skips the remaining
                // steps and shows the failure toast instead.
                diskCache = openDiskCache("cache_qcz");
                try {
                    diskCache.delete();
                    String imageCachePath = RayUtils.getDiskCacheDir(this) + "/cache_image/";
                    File imageCacheDir = new File(imageCachePath);
                    clearDirectory(imageCacheDir);
                    RayUtils.showShortToast(this, getString(R.string.success_delete_cache));
                } catch (IOException e) {
                    e.printStackTrace();
                    RayUtils.showShortToast(this, getString(R.string.fail_delete_cache));
                }
                break;

            case R.id.check_version_ryt:
                // The request runs asynchronously; its result is delivered as a Message to
                // onMessage through getHandler.
                VersionEvent event = new VersionEvent();
                HttpClient client = new HttpClient(this, getHandler(), event);
                client.send();
                break;

            case R.id.about_ryt:
                Intent intent2About = new Intent(this, AboutActivity.class);
                startActivity(intent2About);
                break;

            case R.id.protocol_ryt:
                Intent intent2Protocol = new Intent(this, ProtocolActivity.class);
                startActivity(intent2Protocol);
                break;

            case R.id.update_pwd_ryt:
                Intent intent2Update = new Intent(this, UpdatePwdActivity.class);
                startActivity(intent2Update);
                break;

            case R.id.logout_btn:
                SharedPreferences.Editor editor = getSharedPreferences("sp_user",
                        Activity.MODE_PRIVATE).edit();
                // Removes every stored TaskModel row so the next user does not see this user's
                // tasks.
                DataSupport.deleteAll(TaskModel.class);
                // -1 is the value SplashActivity treats as "not logged in", so the next launch
                // goes to the login screen; commit writes it synchronously before the screens
                // close.
                editor.putInt("id", -1);         // 退出时用户编号清除
                editor.commit();
                Intent loginIntent = new Intent();
                loginIntent.setClass(this, LoginActivity.class);
                startActivity(loginIntent);
                // Closing the main screen too means Back from the login screen cannot return to
                // the logged-in app.
                MainActivity.instance.finish();
                finish();
                break;
        }
    }

    /**
     * 递归清除所有的磁盘缓存文件
     * @param directory 当前文件夹路径
     */
    private void clearDirectory(File directory) {
        // Recurses into subfolders and deletes only files, so the folder tree itself stays;
        // listFiles returns null for a missing path or a non-directory, and that case does
        // nothing.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the profile editor (request 1000, RESULT_OK) reloads the
        // info; every other result is ignored.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK)
            loadUserInfo();
    }


    @Override
    public void onMessage(Message msg){
        // msg.obj is cast straight to VersionEvent because the only request this screen sends
        // through its handler is the version check.
        VersionEvent event = (VersionEvent) msg.obj;
        if(event.success) {
            int versionCode = event.versionId;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionNow = packageInfo.versionCode;
                // Any difference triggers a download, not only a higher number: for example, a
                // server code of 12 against an installed 11 downloads, and 11 against 11 shows the
                // up-to-date toast. A failed request, an empty path or a package lookup error also
                // just shows that toast.
                if (versionCode!= versionNow) {         //若不同则更新程序
                    String path = event.path;
                    if (!TextUtils.isEmpty(path)) {
                        downloadApk(path);
                    } else {
                        RayUtils.showShortToast(this, "已是最新版本");
                    }
                } else {
                    RayUtils.showShortToast(this, "已是最新版本");
                }
            } catch (Exception e) {
                e.printStackTrace();
                RayUtils.showShortToast(this, "已是最新版本");
            }
        }
        else{
            RayUtils.showShortToast(this, "已是最新版本");
        }
    }

    private void downloadApk(final String path){

        //提示正在下载更新并启动新的线程下载apk
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The download runs off the UI thread so network and file I/O do not block the screen
        // while the dialog stays visible.
        new Thread(){
            public void run() {
                try {
                    final File newapk = downloadFile(path, progressDialog);
                    // Waits three seconds after the download finishes before the signature check
                    // and install.
                    sleep(3000);
                    // Install only when the archive was downloaded and is signed like the installed
                    // app; otherwise the dialog just closes and nothing is installed.
                    if (newapk == null || !isSignedAsInstalledPackage(newapk)) {
                        progressDialog.dismiss();
                        return;
                    }
                    installApk(newapk);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    // Toasts have to be shown on the UI thread, so the failure message is posted
                    // there from the worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RayUtils.showShortToast(SettingActivity.this, "下载更新失败");
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Returns true only when the archive can be parsed, carries signatures, has this app's package
     * name and has the same signature array, element by element, as the installed package; a
     * failed lookup of the installed package returns false.
     */
    private boolean isSignedAsInstalledPackage(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File newapk) {
        // A VIEW intent with a file Uri and the APK MIME type hands the downloaded file to the
        // system package installer.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(newapk),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private File downloadFile(final String path, ProgressDialog progressDialog) throws Exception {
        // Returns null when external storage is not mounted. Otherwise the file always goes to the
        // same name in the app's own folder there, replacing any earlier download.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Gives up after 5 seconds if the server cannot be reached.
            urlConnection.setConnectTimeout(5*1000);
            // Progress is counted in whole megabytes by integer division: a Content-Length of
            // 5,242,880 bytes gives a maximum of 5, and anything under 1 MB gives 0.
            progressDialog.setMax(urlConnection.getContentLength()/1024/1024);
            InputStream inputStream = urlConnection.getInputStream();
            File file = new File(getExternalFilesDir(null),"pocketdoctor.apk");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            int len;
            int total = 0;
            // Copies 1 KB at a time; after 3,145,728 bytes the progress shows 3.
            while((len=bufferedInputStream.read(buffer)) != -1){
                fileOutputStream.write(buffer, 0, len);
                total += len;
                progressDialog.setProgress(total/1024/1024);
            }
            fileOutputStream.close();
            bufferedInputStream.close();
            inputStream.close();
            return file;
        }
        else{
            return null;
        }
    }
}
