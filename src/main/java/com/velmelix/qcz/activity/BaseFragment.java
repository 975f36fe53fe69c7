/*
 * Base fragment that routes Handler messages to subclasses and supplies disk-cache, hashing and
 * connectivity helpers. onViewCreated creates a handler that refers to the fragment through a weak
 * reference; the sendMessage overloads queue messages on it, and each delivery reaches the
 * abstract onMessage. A subclass can open a DiskLruCache with openDiskCache, which combines
 * getDiskCacheDir and getAppVersionCode, and turn keys into file names with hashKey. If it stores
 * that cache in diskCache, which this class leaves null, onDestroy closes it.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BaseFragment extends Fragment {
	private TheHandler handler;

	/**
	 * Disk Cache相关
	 */
	protected DiskLruCache diskCache = null;

	/**
	 * Runs on the thread that called onViewCreated, once for every message sent through
	 * sendMessage or the handler from getHandler.
	 */
	public abstract void onMessage(Message message);

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container,
				savedInstanceState);
	}

	public void onSetup() {
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The handler is created only here, so getHandler returns null and sendMessage throws
		// NullPointerException if called before onViewCreated.
		handler = new TheHandler(this);
	}

	protected Handler getHandler() {
		return handler;
	}

	/**
	 * Each overload fills the matching Message fields and queues the message, so onMessage runs
	 * later rather than during this call.
	 */
	protected void sendMessage(final int what) {
		handler.obtainMessage(what).sendToTarget();
	}

	protected void sendMessage(final int what, final Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	protected void sendMessage(final int what, final int arg1, final int arg2) {
		handler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	protected void sendMessage(final int what, final int arg1, final int arg2,
			final Object obj) {
		handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (diskCache != null) {
			try {
				diskCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages don't keep a destroyed fragment
	 * in memory; once the fragment is collected, its messages are dropped.
	 */
	private static final class TheHandler extends Handler {
		private WeakReference<BaseFragment> fragmentRef;

		public TheHandler(BaseFragment fragment) {
			super();

			if (fragment != null) {
				fragmentRef = new WeakReference<BaseFragment>(fragment);
			}
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (fragmentRef != null) {
				final BaseFragment fragment = fragmentRef.get();
				if (fragment != null) {
					fragment.onMessage(msg);
				}
			}
		}
	}

	/**
	 * 打开Disk Cache文件夹
	 */
	protected DiskLruCache openDiskCache(String imageKey) {
		// Returns null when opening fails with an IOException.
		final File cacheDir = getDiskCacheDir(getActivity(), imageKey);
		DiskLruCache cacheInstance = null;
		if (cacheDir != null) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			try {
				// Uses one value per key and a 10 MB cap, with the app version code as the cache
				// version; DiskLruCache discards an existing cache written under a different
				// version, so an app update starts with an empty cache.
				cacheInstance = DiskLruCache.open(cacheDir,
						getAppVersionCode(getActivity()), 1, 10 * 1024 * 1024);
			} catch (IOException e) {
			}

		}

		return cacheInstance;
	}

	/**
	 * 获取缓存文件目录
	 */
	public File getDiskCacheDir(final Context context, final String uniqueName) {

		// Picks the external cache when storage is mounted or built in and the external directory
		// exists, and the internal cache otherwise; uniqueName becomes a subfolder of the chosen
		// directory.
		final String cachePath;
		// Uses external cache storage when it is mounted or not removable and available, and
		// internal cache otherwise.
		if ((Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable())
				&& context.getExternalCacheDir() != null) { // 如果扩展存储已经挂在，或者是不可删除类型的存储器
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 获取版本号
	 */
	public int getAppVersionCode(final Context context) {
		// Falls back to 1 when the package lookup fails.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for use as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 */
	public String hashKey(final String key) {
		String cacheKey;
		try {
			// MD5 yields 16 bytes, which become a 32-character lowercase hex name; if MD5 is
			// unavailable, the decimal String.hashCode is used instead.
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			cacheKey = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private String bytesToHex(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			final String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single-digit values so each byte takes two characters; for example, 0x0A
			// becomes "0a", not "a".
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public boolean isNetworkConnected() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState()
				: null; // wifi
		final NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo.State mobile = mobileInfo != null ? mobileInfo
				.getState() : null; // mobile
		// True when Wi-Fi is connected, or when Wi-Fi info exists but isn't connected while mobile
		// is connected; false in every other case, including when Wi-Fi info is missing.
		if ((wifi != null) && (mobile != null)
				&& NetworkInfo.State.CONNECTED != wifi
				&& NetworkInfo.State.CONNECTED == mobile) {
			return true;
		} else if ((wifi != null) && NetworkInfo.State.CONNECTED == wifi) {
			return true;
		} else {
			return false;
		}
	}
}
