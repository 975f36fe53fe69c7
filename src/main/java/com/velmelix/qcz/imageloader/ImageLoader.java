/*
 * Loads images from URLs into views on a thread pool, backed by a memory cache limited by bitmap
 * bytes and a disk cache of JPEG files. A request builds a key from the URL, crop size and circle
 * flag. On a memory hit the image is shown at once; otherwise the view joins a per-key waiting
 * list and at most one LoadRunnable per key is queued. The runnable reads the disk file or
 * downloads, crops, saves, optionally rounds and caches the image, then posts DisplayWaitingViews
 * to the main thread, which paints each waiting view whose latest key still matches. init must run
 * first, because it sets the context, disk folder and memory cache that all of these steps use.
 */
package com.velmelix.qcz.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.imageloader.loaderutil.LIFOLinkedBlockingDeque;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageLoader {
    // 正在加载的图片key
    private static Set<String> loadingKeys = Collections.synchronizedSet(new HashSet<String>());
    // 等待显示图片的控件列表
    private static HashMap<String, ArrayList<View>> waitingViews = new HashMap<String, ArrayList<View>>();
    /**
     * Holds each view's most recent key. A view reused for another image gets a new key, and
     * isViewStale uses this to skip it. Weak keys let discarded views be collected without being
     * removed here.
     */
    private static Map<View, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<View, String>());
    /**
     * Sized in bytes: each drawable counts as its bitmap's byte count.
     */
    private static LruCache<String, Drawable> memoryCache;
    /**
     * Display and cleanup run through this handler on the main thread, where views are changed and
     * waitingViews is cleared.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 执行加载图片逻辑的线程池
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3,
            8, 15L, TimeUnit.SECONDS,
            new LIFOLinkedBlockingDeque<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
    private static Context context = null;
    /**
     * Both fields are set only by init.
     */
    private static String cacheDir = null;

    /**
     *
     * @Title: init
     * @Description: 初始化图片加载器，设置缓存地址和内存缓存容量(byte)
     * @param context
     * @param cacheDir 图片缓存目录绝对路径，以'/'结尾
     * @param memoryCacheSize 小于0则默认为5M
     */
    public static void init(Context context, String cacheDir, int memoryCacheSize) {
        ImageLoader.context = context;
        ImageLoader.cacheDir = cacheDir;

        // mkdirs also creates any missing parent folders.
        if (!new File(ImageLoader.cacheDir).exists()) {
            new File(ImageLoader.cacheDir).mkdirs();
        }
        // Example: -1 gives 5 * 1024 * 1024 = 5,242,880 bytes; 0 or any positive value is used as
        // given.
        int cacheSize = memoryCacheSize;
        if (memoryCacheSize < 0) {
            cacheSize = 1024 * 1024 * 5;
        }
        // 初始化内存缓存
        memoryCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Only BitmapDrawables from LoadRunnable are put here, so the cast holds. A
                // 100x100 ARGB_8888 bitmap counts as 40,000 bytes.
                return ((BitmapDrawable) value).getBitmap().getByteCount();
            }
        };
    }

    /**
     * 工具类，禁止实例化
     */
    private ImageLoader() {
    }

    /**
     * 加载网络图片并将其显示到指定控件
     *
     * @param url 加载图片的url
     * @param view 要显示图片的view
     */
    public static void displayImage(String url, View view) {
        // Defaults: no crop, memory cache on, no circle, no listener.
        loadImage(url, view, null, true, false, null);
    }

    /**
     * 加载网络图片并将其显示到指定控件
     *
     * @param url 加载图片的url
     * @param view 要显示图片的view
     * @param clipRect 需要裁剪成的尺寸
     */
    public static void displayImage(String url, View view, CommonUtil.ClipRect clipRect) {
        loadImage(url, view, clipRect, true, false, null);
    }

    /**
     * 加载网络图片并将其显示到指定控件
     *
     * @param url 加载图片的url
     * @param view 要显示图片的view
     * @param useCache 是否使用缓存
     */
    public static void displayImage(String url, View view, boolean useCache) {
        loadImage(url, view, null, useCache, false, null);
    }

    /**
     * 加载网络图片并将其显示到指定控件
     *
     * @param url 加载图片的url
     * @param view 要显示图片的view
     * @param clipRect 需要裁剪成的尺寸
     * @param useCache 是否使用缓存
     */
    public static void displayImage(String url, View view, CommonUtil.ClipRect clipRect, boolean useCache) {
        loadImage(url, view, clipRect, useCache, false, null);
    }

    /**
     * 加载网络图片并将其显示到指定控件
     *
     * @param url 加载图片的url
     * @param view 要显示图片的view
     * @param clipRect 需要裁剪成的尺寸
     * @param useCache 是否使用缓存
     * @param circleRequired 是否需要圆形图片
     */
    public static void displayImage(String url, View view, CommonUtil.ClipRect clipRect, boolean useCache, boolean circleRequired) {
        loadImage(url, view, clipRect, useCache, circleRequired, null);
    }

    /**
     *
     * @Title: displayImage
     * @Description: 加载网络图片并将其显示到指定控件
     * @param url 加载图片的url
     * @param view 要显示图片的view
     * @param clipRect 需要裁剪成的尺寸
     * @param useCache 是否使用缓存
     * @param circleRequired 是否需要圆形图片
     * @param listener 显示图片的回调
     */
    public static void displayImage(String url, View view, CommonUtil.ClipRect clipRect, boolean useCache, boolean circleRequired,
                                    OnImageDisplayedListener listener) {
        loadImage(url, view, clipRect, useCache, circleRequired, listener);
    }

    /**
    *
    * @Title: loadImage
    * @Description: 加载网络图片并将其显示到指定控件
    * @param url 加载图片的url
    * @param view 要显示图片的view
    * @param clipRect 需要裁剪成的尺寸
    * @param useCache 是否使用缓存
    * @param circleRequired 是否需要圆形图片
    * @param listener 显示图片的回调
    *
    */
    private static void loadImage(String url, View view, CommonUtil.ClipRect clipRect, boolean useCache, boolean circleRequired,
                                  OnImageDisplayedListener listener) {
        if (context == null || cacheDir == null || memoryCache == null) {
            Log.e("ImageLoader", ImageLoader.class.getName()
                    + ": ImageLoader.init(Context, String) must be called before ImageLoader.loadImage() does");
        }
        // Null, empty and the text "null" in any letter case do nothing. The view's earlier key
        // stays in viewKeys, so an earlier pending load can still paint it.
        if (url != null && !url.equals("") && !url.toLowerCase(Locale.getDefault()).equals("null")) {
            String key = buildCacheKey(url, clipRect, circleRequired);
            // Recorded before any lookup, so a load for an older key that finishes later sees this
            // view as stale.
            viewKeys.put(view, key);
            // With useCache false only the memory cache is skipped; LoadRunnable still reads the
            // disk file for the key.
            if ((useCache) && memoryCache.get(key) != null) {
                Log.d("ImageLoader", "cache found: " + key);
                // An ImageView gets the image as its content; any other view gets it as its
                // background.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(memoryCache.get(key));
                } else {
                    view.setBackgroundDrawable(memoryCache.get(key));
                }
                if (listener != null) {
                    listener.onImageDisplayed(view);
                }
            } else {
                Log.d("ImageLoader", "cache not found: " + key);
                // A view requested twice with the same key is listed twice and painted twice.
                if (waitingViews.get(key) != null) {
                    waitingViews.get(key).add(view);
                } else {
                    ArrayList<View> list = new ArrayList<View>();
                    list.add(view);
                    waitingViews.put(key, list);
                }
                // add returns false while the key is already loading, so only the first request
                // queues a task and later ones just wait in the list. That first request's
                // listener is the one called for every waiting view.
                if (loadingKeys.add(key)) {
                    LoadRunnable runnable = new LoadRunnable(url, key, clipRect, useCache, circleRequired, listener);
                    executor.execute(runnable);
                }
            }
        }
    }

    /**
     * Tries the disk file for the key first, then the network. On success it stores the result and
     * posts it to the waiting views; on failure it drops them.
     */
    private static class LoadRunnable implements Runnable {
        private String url;
        private String key;
        private CommonUtil.ClipRect clipRect;
        private boolean useCache;
        private boolean circleRequired;
        private OnImageDisplayedListener listener;

        public LoadRunnable(String url, String key, CommonUtil.ClipRect clipRect, boolean useCache, boolean circleRequired,
                            OnImageDisplayedListener listener) {
            this.url = url;
            this.key = key;
            this.clipRect = clipRect;
            this.useCache = useCache;
            this.circleRequired = circleRequired;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // The file for this key holds the cropped image without rounding; decodeFile crops
                // it to clipRect again. A missing file gives null.
                Bitmap bitmap = CommonUtil.decodeFile(getCachePath(key), clipRect);
                if (bitmap == null) {
                    bitmap = CommonUtil.downloadBitmap(url);
                    if (bitmap != null) {
                        if (clipRect != null) {
                            // With a crop size, the uncropped download is also saved under the key
                            // that has no crop size. A later uncropped request for the same URL
                            // and circle flag then finds it on disk.
                            CommonUtil.saveBitmap(getCachePath(buildCacheKey(url, null, circleRequired)), bitmap, false);
                            bitmap = CommonUtil.cropBitmap(bitmap, clipRect);
                        }
                        // The cropped bitmap is saved before rounding, so disk files never hold
                        // the circle, and it is redone on each disk load.
                        CommonUtil.saveBitmap(getCachePath(key), bitmap, false);
                    }
                }
                if (bitmap != null) {
                    loadingKeys.remove(key);
                    // The memory cache stores the rounded drawable, so a memory hit needs no more
                    // work.
                    if (circleRequired) {
                        bitmap = CommonUtil.toCircle(bitmap, true);
                    }
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    if (useCache) {
                        Log.d("ImageLoader", "cache put: " + key);
                        memoryCache.put(key, drawable);
                    } else {
                        Log.d("ImageLoader", "cache disabled");
                    }
                    // Painting is handed to the main thread; returning here skips the failure
                    // cleanup below.
                    mainHandler.post(new DisplayWaitingViews(key, drawable, listener));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No image: the waiting views are let go and the key freed, so a later request loads
            // again.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    waitingViews.remove(key);
                    loadingKeys.remove(key);
                }
            });
        }
    }

    /**
     * Runs on the main thread. It paints every view still waiting for the key, then drops the
     * key's list.
     */
    private static class DisplayWaitingViews implements Runnable {
        private String key;
        private Drawable drawable;
        private OnImageDisplayedListener listener;

        public DisplayWaitingViews(String key, Drawable drawable, OnImageDisplayedListener listener) {
            this.key = key;
            this.drawable = drawable;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // The size is read once. If no list exists for the key, the exception lands in the
                // catch below and nothing is painted.
                int size = waitingViews.get(key).size();
                for (int i = 0; i < size; i++) {
                    View v = waitingViews.get(key).get(i);
                    // Skips views that have moved on to another key, for example a list row reused
                    // for another URL, and views that have no entry in viewKeys.
                    if (v != null && !isViewStale(v, key)) {
                        if (v instanceof ImageView) {
                            ((ImageView) v).setImageDrawable(drawable);
                        } else {
                            v.setBackgroundDrawable(drawable);
                        }
                        if (listener != null) {
                            listener.onImageDisplayed(v);
                        }
                    }
                }
                // After this, a new request for the key starts a fresh list.
                waitingViews.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isViewStale(View view, String key) {
        String k = viewKeys.get(view);
        return k == null || !k.equals(key);
    }

    /**
    *
    * @Title: md5
    * @Description: 获取字符串的MD5串
    * @param text 要计算的字符串
    * @return 小写十六进制MD5串，算法不可用时为null
    */
    private static String md5(String text) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset.
            byte[] digest = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255. OR 0x100 makes the hex always three
                // digits, and substring(1, 3) keeps the last two. Example: byte 0x0A gives 0x10A,
                // "10a", then "0a". The 16 digest bytes give 32 characters.
                int i = b & 0xff;
                String str = Integer.toHexString(i | 0x100);
                sb.append(str.substring(1, 3));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    private static String getCachePath(String key) {
        // Relies on cacheDir ending in '/', as init's doc asks. Any key maps to a fixed-length
        // name.
        String name = md5(key) + ".jpg";
        return cacheDir + name;
    }

    private static String buildCacheKey(String url, CommonUtil.ClipRect clipRect, boolean circleRequired) {
        StringBuilder key = new StringBuilder(url);
        // Height comes before width, and -999 stands in both places when there is no crop size.
        // Example: url "u" with ClipRect(120, 80) and circle gives "u|80|120|true"; with no crop
        // size and no circle it gives "u|-999|-999|false".
        key.append('|').append(clipRect == null ? -999 : clipRect.height).append('|').append(clipRect == null ? -999 : clipRect.width).append('|').append(circleRequired);
        return key.toString();
    }

    /**
     * Called on the main thread after a load, or on the requesting thread for a memory-cache hit.
     */
    public interface OnImageDisplayedListener {
        /**
         *
         * @Title: onImageDisplayed
         * @Description: 图片显示完后的执行的回调方法
         */
        void onImageDisplayed(View view);
    }

}
