/*
 * Abstract base for request descriptions: each subclass's constructor fills requestCode, url,
 * method and params, and its parseResponse copies values from the JSON reply into public result
 * fields. The remaining public fields (responseMessage, requestName, requestTag, success,
 * following) are not set anywhere in this file. lastPage is written only by paged subclasses such
 * as TaskCommunityEvent. A set of disk cache helpers works as a chain: openDiskCache picks a
 * directory through getCacheFile and versions the cache with getAppVersionCode. hashKey turns
 * arbitrary keys into fixed-length hex names through toHexString.
 */
package com.velmelix.qcz.model.httpevent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpEvent {
    // request code
    public static final int REQ_EVENT = 10000;
    public static final int REQ_LOGIN_EVENT = 10001;
    public static final int REQ_DYNAMIC_EVENT = 10002;
    public static final int REQ_CHECK_CODE_EVENT = 10003;
    public static final int REQ_UPDATE_PWD_EVENT = 10004;
    public static final int REQ_REG_EVENT = 10005;
    public static final int REQ_USER_DYNAMIC_EVENT = 10006;
    public static final int REQ_ADD_COMMENT_EVENT = 10007;
    public static final int REQ_ZAN_EVENT = 10008;
    public static final int REQ_COMMENT_LIST_EVENT = 10009;
    public static final int REQ_ATTENTION_LIST_EVENT = 10010;
    public static final int REQ_ADD_RECORD_EVENT = 10011;
    public static final int REQ_GET_RECOMMEND_TASK_EVENT = 10012;
    public static final int REQ_ADD_TASK_EVENT = 10013;
    public static final int REQ_SAME_TASK_LIST_EVENT = 10014;
    public static final int REQ_3LOGIN_EVENT = 100015;
    public static final int REQ_DELETE_TASK_EVENT = 100016;
    public static final int REQ_UPDATE_TASK_EVENT = 100017;
    public static final int REQ_NEWEST_RECORD_EVENT = 100018;
    public static final int REQ_TASK_COMMUNITY_EVENT = 100019;
    public static final int REQ_TASK_WEEK_EVENT = 100020;
    public static final int REQ_DYNAMIC_DETAIL_EVENT = 100021;
    public static final int REQ_CHECK_ATTENTION_EVENT = 100022;
    public static final int REQ_ADD_ATTENTION_EVENT = 100023;
    public static final int REQ_FANS_EVENT = 100024;
    public static final int REQ_ATTENTION_EVENT = 100025;
    public static final int REQ_GET_USER_TASK_EVENT = 100026;
    public static final int REQ_MODIFY_USER_EVENT = 100027;
    public static final int REQ_GET_MESSAGE_EVENT = 100028;
    public static final int REQ_UPDATE_MSG_STATUS_EVENT = 100029;
    public static final int REQ_TASK_LIST_EVENT = 100030;
    public static final int REQ_VERSION_EVENT = 100031;
    public static final int REQ_MSG_NEW_COUNT_EVENT = 100032;
    public static final int REQ_UPDATE_MSG_EVENT = 100033;
    public static final int REQ_DELETE_DYNAMIC_EVENT = 10034;
    public static final int REQ_JB_DYNAMIC_EVENT = 10035;
    public static final int REQ_SCORE_EVENT = 10036;
    public static final int REQ_ATTENTION_CHECK_EVENT = 100037;


    public int requestCode;
    public String url;
    public RequestParams params;
    public HttpRequest.HttpMethod method;

    public String responseMessage;
    public String requestName;
    public String requestTag;
    /**
     * Defaults to false, so a reply without paging information reads as "more pages may follow".
     */
    public boolean lastPage = false;
    public boolean success;
    public boolean following = false;

    /**
     * Null until something assigns it; openDiskCache returns a cache but does not store it here.
     */
    public DiskLruCache diskCache = null;
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the most the cache keeps on disk before evicting
     * entries.
     */
    protected final static int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    /**
     * Subclasses read their result fields here, and a JSONException signals a required key that is
     * missing or of the wrong type.
     */
    abstract public void parseResponse(JSONObject response) throws JSONException;


    /**
     * Creates a unique subdirectory of the designated app cache directory. Tries to use external
     * but if not mounted, falls back on internal storage.
     */
    protected DiskLruCache openDiskCache(Context context, String uniqueName) {
        // The directory is created when absent; the boolean result of mkdirs is not checked, so a
        // failure only shows up as an IOException from open.
        File diskCacheDir = getCacheFile(context, uniqueName);
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        DiskLruCache diskLruCache = null;
        try {
            // The app version code is passed as the cache version, so DiskLruCache discards
            // existing entries after an app upgrade. The value count of 1 means one value per key.
            // An IOException is swallowed and null is returned, so callers must null-check.
            diskLruCache = DiskLruCache.open(diskCacheDir, getAppVersionCode(context),
                    1, DISK_CACHE_SIZE);
        } catch (IOException e) {
        }
        return diskLruCache;
    }

    public File getCacheFile (Context context, String cacheName) {
        String path;
        // External storage is used when it is mounted or cannot be removed, and is available;
        // otherwise the internal cache directory is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }
        // For example, a cacheName of "thumbs" yields "<external or internal cache dir>/thumbs".
        return new File(path + File.separator + cacheName);

    }

    public int getAppVersionCode (Context context) {
        // Stays 1 when the package lookup fails, so the cache still opens with a fixed version.
        int versionCode = 1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Produces a 32-character lowercase MD5 hex string from the key's bytes in the platform
     * default charset. If MD5 is unavailable, it falls back to the decimal String.hashCode, which
     * is shorter and may start with '-'.
     */
    public String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = toHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes the signed byte unsigned: byte -1 becomes 255, giving "ff",
            // while byte 10 gives "a", which the check below pads to "0a" so every byte takes two
            // characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
