/*
 * Downloads an APK in the background and reports progress through a status bar notification.
 * onStartCommand builds the target file name from the "vname" extra and reads the URL from the
 * "apkurl" extra. It then posts notification id 0 at 0% and starts a DownloadTask thread. The
 * thread calls downloadApk, which streams the response into the file and re-posts the same
 * notification as the percentage rises. The result reaches the main-looper UpdateHandler as what
 * 1000 on success or 1001 on failure. The thread reads the instance fields, so onStartCommand must
 * set them before it starts the thread.
 */
package com.velmelix.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.velmelix.AppDirs;
import com.velmelix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    String apkFileName = null;
    private String apkUrl = null;
    File apkFile = null;
    Notification notification = null;
    NotificationManager notificationManager = null;
    /**
     * Bound to the main looper, so result messages are handled on the UI thread rather than on the
     * download thread.
     */
    private Handler handler = new UpdateHandler(this, Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 第一步：判断外部存储是否可以，然后初始化各个需要的数据参数成员
     * 第二步：初始化notification
     * 第三步：启动一个线程
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent, or with external storage not mounted, nothing is downloaded and the
        // default start result is returned.
        if (intent != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            apkFileName = "zhongzi" + intent.getStringExtra("vname") + ".apk";
            // File.getName keeps only the last path segment. Any separator in the extra therefore
            // makes the two names differ, and the request is dropped before a file outside the
            // download directory can be named.
            if (!apkFileName.equals(new File(apkFileName).getName())) {
                return super.onStartCommand(intent, flags, startId);
            }
            apkUrl = intent.getStringExtra("apkurl");
            apkFile = new File(AppDirs.downloadDir, apkFileName);

            //初始化NM
            notification = new Notification();
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.icon = R.drawable.ic_noti_bar;
            notification.tickerText = getString(R.string.start_download) + apkFileName;
            notification.setLatestEventInfo(this, apkFileName, "0%", null);
            notificationManager.notify(0, notification);
            //启动线程
            new Thread(new DownloadTask()).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    class DownloadTask implements Runnable {
        /**
         * Obtained when the task is constructed; run sets its what code before the single send.
         */
        Message message = handler.obtainMessage();

        @Override
        public void run() {
            message.what = 1000;
            try {
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
                long downloadSize = downloadApk(apkFile);
                // A download of zero bytes sends nothing, so the handler hears of neither success
                // nor failure.
                if (downloadSize > 0) {
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                message.what = 1001;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 真正执行下载的地方
     */
    private long downloadApk(File saveFile) throws IOException {
        URL url;
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long download = 0;
        try {
            url = new URL(apkUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            //获取文件总长度
            long totalSize = httpURLConnection.getContentLength();
            // A 404 becomes an exception, which the catch below rewraps as IOException, so
            // DownloadTask reports 1001.
            if (httpURLConnection.getResponseCode() == 404) {
                throw new Exception("file not found");
            }

            is = httpURLConnection.getInputStream();
            fos = new FileOutputStream(saveFile, false);

            byte buffer[] = new byte[1024];
            int readSize = 0;
            int progress = 0;
            //循环读取
            while ((readSize = is.read(buffer)) > 0) {
                //读取到数据写到文件
                fos.write(buffer, 0, readSize);
                //累计下载大小
                download += readSize;
                //更新率
                int p = (int) (download * 100.0 / totalSize);
                // Example: with totalSize 2048, the first 1024 bytes give p 50, and the
                // notification is re-posted only when p rises, not on every buffer. An unknown
                // length of -1 keeps p negative, so the notification stays at 0%.
                if (p > progress) {
                    notification.setLatestEventInfo(this, getString(R.string.downloading) + apkFileName, p + "%", null);
                    notificationManager.notify(0, notification);
                    progress = p;
                }
            }

        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (is != null) {
                is.close();
            }

            if (fos != null) {
                fos.close();
            }

        }
        return download;
    }
}
