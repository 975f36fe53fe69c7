/*
 * Bitmap helpers for the image loader: saving as JPEG, decoding a file with optional downsampling
 * and crop, downloading over HTTP, center-cropping to a target size and cutting a round image.
 * ImageLoader chains them: decodeFile or downloadBitmap, then cropBitmap and saveBitmap, then
 * toCircle. decodeFile and downloadBitmap give null when no image comes out.
 */
package com.velmelix.qcz.imageloader.loaderutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CommonUtil
{
  private CommonUtil()
  {
  }

  public static void saveBitmap(String storagePath, Bitmap bitmap, boolean recycle)
  {
    // Quality 100, the highest JPEG setting.
    saveBitmap(storagePath, bitmap, recycle, 100);
  }

  public static void saveBitmap(String storagePath, Bitmap bitmap, boolean recycle, int bitmapQuality)
  {
    File file = new File(storagePath);
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(file);
      // The stream is flushed only after a successful compress, and it is closed in finally either
      // way.
      if (bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, fos)) {
        fos.flush();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Recycling is optional so that callers can keep using the bitmap; ImageLoader passes false.
      if ((recycle) && (bitmap != null) && (!bitmap.isRecycled())) {
        bitmap.recycle();
        System.gc();
      }
    }
  }

  public static Bitmap decodeFile(String localPath)
  {
    return decodeFile(localPath, null);
  }

  public static Bitmap decodeFile(String localPath, ClipRect clipRect)
  {
    Bitmap bitmap = null;
    try {
      // Downsampling and crop apply only when both target sides are positive; otherwise the file
      // is decoded at full size.
      if ((clipRect != null) && (clipRect.width > 0) && (clipRect.height > 0))
      {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the dimensions, with no pixel memory.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, opts);
        int scale = 1;
        // Scale only when both sides exceed the target. Example: 1000x800 with a 200x300 target
        // gives min(5, 2) = 2, so about 500x400 is decoded and then cropped.
        if ((opts.outWidth > clipRect.width) && (opts.outHeight > clipRect.height)) {
          scale = Math.min(opts.outWidth / clipRect.width, opts.outHeight / clipRect.height);
        }
        opts.inJustDecodeBounds = false;
        // The decoder may round the sample size down to a power of two.
        opts.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(localPath, opts);

        bitmap = cropBitmap(bitmap, clipRect);
      } else {
        bitmap = BitmapFactory.decodeFile(localPath);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }

    return bitmap;
  }


  public static Bitmap downloadBitmap(String url)
  {
    Bitmap map = null;
    InputStream in = null;
    try {
      URL myFileUrl = new URL(url);
      HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
      conn.setDoInput(true);
      // 30-second connect and read timeouts.
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      conn.setInstanceFollowRedirects(true);
        conn.connect();
        in = conn.getInputStream();
        if (url != null) {
                // URLs ending in .mp4 are fetched but not decoded, so the result is null.
                if (!url.endsWith(".mp4"))
                    map = BitmapFactory.decodeStream(in);

            }
      } catch (IOException e) {
          e.printStackTrace();
      } catch (OutOfMemoryError e) {
          e.printStackTrace();
          System.gc();
      } finally {
          try {
              // If the connection failed before a stream was opened, the exception from this close
              // is caught below.
              in.close();
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
    return map;
  }

  public static Bitmap cropBitmap(Bitmap bitmap, ClipRect clipRect)
  {
    if ((clipRect != null) && (bitmap != null)) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      // Crops the middle to the target's aspect ratio. Wide example: 400x300 to 100x100 gives
      // srcScale 1.33 > 1.0, so cropWidth 300 and x = 50.
      float dstScale = (float) clipRect.width / clipRect.height;
      float srcScale = (float) width / height;

      int x = 0; int y = 0; int cropWidth = width; int cropHeight = height;

      if (srcScale > dstScale) {
        cropWidth = (int)(height * dstScale);
        x = (width - cropWidth) / 2;
      } else {
        // Tall example: 200x400 to 100x100 gives cropHeight 200 / 100 * 100 = 200 and y = 100.
        cropHeight = (int)((float) width / clipRect.width * clipRect.height);
        y = (height - cropHeight) / 2;
      }
      Matrix matrix = new Matrix();
      matrix.reset();

      // Both factors are capped at 1, so the crop is shrunk to the target but never enlarged. In
      // the wide example 100 / 300 gives 0.33 on both sides, for a 100x100 result.
      float scaleW = (float) clipRect.width / cropWidth;
      scaleW = scaleW > 1.0F ? 1.0F : scaleW;
      float scaleH = (float) clipRect.height / cropHeight;
      scaleH = scaleH > 1.0F ? 1.0F : scaleH;
      matrix.postScale(scaleW, scaleH);
      try
      {
        Bitmap map = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight, matrix, true);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (!map.equals(bitmap)) {
          if ((bitmap != null) && (!bitmap.isRecycled())) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
          }
        }
        bitmap = map;
      } catch (OutOfMemoryError e) {
        // On out of memory the original, uncropped bitmap is returned.
        System.gc();
      }
    }
    return bitmap;
  }

  /**
   * The output is a square with the shorter side. A wide image takes its middle square; a tall
   * one takes its top square. Example: 300x200 becomes 200x200 from x 50..250.
   */
  public static Bitmap toCircle(Bitmap bitmap, boolean needRecycleSrc)
  {
    float radius;
    Bitmap output;
    float left;

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    int bitmapWidth = width;
    float right = width;

    float bottom = width;
    int bitmapHeight = width; float top = 0.0F;
    if (width <= height) {
      // Integer division: width 201 gives radius 100.
      radius = width / 2;
      left = 0.0F;
      right = bitmapWidth;
      bottom = bitmapWidth;
      bitmapHeight = bitmapWidth;
      top = 0.0F;
      height = bitmapWidth;
    } else {
      radius = height / 2;
      left = (width - height) / 2;
      right = width - left;
      bottom = height;
      bitmapHeight = height;
      top = 0.0F;
      bitmapWidth = height;
    }

    // ARGB_8888 keeps the area outside the circle transparent.
    output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    Paint paint = new Paint();
    Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
    Rect dst = new Rect(0, 0, bitmapWidth, bitmapHeight);

    paint.setAntiAlias(true);
    // Starts fully transparent.
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(-12434878);
    // The circle marks the visible area; SRC_IN then draws the bitmap only where the circle's
    // pixels are.
    canvas.drawCircle(radius, radius, radius, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, src, dst, paint);

    // The source is recycled only on request, and only when it is not the output.
    if ((needRecycleSrc) &&
            (bitmap != null) && (!bitmap.isRecycled()) && (!bitmap.equals(output))) {
      bitmap.recycle();
      System.gc();
    }

    return output;
  }

  /**
   * Target size in pixels. decodeFile downsamples and crops only when both sides are positive.
   */
  public static final class ClipRect {
    public int width;
    public int height;

    public ClipRect(int clipWidth, int clipHeight) {
      this.width = clipWidth;
      this.height = clipHeight;
    }
  }
}
