/*
 * Gives subclasses a main-thread Handler whose messages reach the abstract onMessage, plus helpers
 * for sending messages and opening a DiskLruCache. The handler holds the activity only through a
 * weak reference. If the activity has been collected, a message is dropped. Subclasses pass
 * getHandler() to network clients and handle the replies in onMessage.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so getHandler and the send helpers return null or throw if called
     * before super.onCreate has run.
     */
    private TheHandler handler;

    protected DiskLruCache diskCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new TheHandler(this);
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void sendEmptyMessage(int what) {
        handler.obtainMessage(what).sendToTarget();
    }

    protected void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    protected void sendMessage(int what, int argument1, int argument2) {
        handler.obtainMessage(what, argument1, argument2).sendToTarget();
    }

    protected void sendMessage(int what, int argument1, int argument2, Object obj) {
        handler.obtainMessage(what, argument1, argument2, obj).sendToTarget();
    }


    public abstract void onMessage(Message msg);

    /**
     * Static, and holding only a weak reference, so messages still queued do not keep a finished
     * activity alive; a null or collected activity makes handleMessage do nothing.
     */
    private static final class TheHandler extends Handler {
        private WeakReference<BaseActivity> activity;

        public TheHandler(BaseActivity activity) {
            if (activity != null) {
                this.activity = new WeakReference<BaseActivity>(activity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity != null) {
                final BaseActivity owner = activity.get();
                if (owner != null) {
                    owner.onMessage(msg);
                }
            }
        }
    }

    /**
     *
     * @param cacheDir 缓存目录的名字，不包含绝对路径。
     *
     * @return 打开的缓存实例。
     */
    protected DiskLruCache openDiskCache(final String cacheDir) {

        // 获取缓存的绝对路径。
        File cacheDirFile = getDiskCacheDir(this, cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }

        DiskLruCache cache = null;
        try {
            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, with one value per entry. The app
            // version code is passed in, so DiskLruCache throws away old entries after an update.
            // An IOException returns null, and callers must check for it.
            cache = DiskLruCache.open(cacheDirFile, getAppVersionCode(), 1, 10 * 1024 * 1024);// 10M
        } catch (IOException e) {
        }
        return cache;
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External cache is chosen when storage is mounted or built in, and available.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // The given name is joined under whichever cache directory was chosen, for example
        // "thumbs" becomes "<cache dir>/thumbs".
        return new File(cachePath + File.separator + uniqueName);
    }

    public int getAppVersionCode() {
        // Falls back to 1 if the package cannot be found, so the cache still opens with a fixed
        // version.
        int version = 1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
