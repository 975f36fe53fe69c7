/*
 * Shows one image full screen and closes when the user taps it. The image path comes from the
 * "path" string extra and is loaded through ImageLoader after being turned into a full URL.
 * onResume and onPause report page start and end to the analytics SDK, and onStop frees the view's
 * drawing-cache bitmap.
 */
package com.velmelix.qcz.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示图片，点击后关闭
 */
public class ShowImageActivity extends AppCompatActivity {

    @ViewInject(R.id.iv)
    private ImageView imageView;

    @ViewInject(R.id.ryt)
    private RelativeLayout containerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        ViewUtils.inject(this);

        String path = getIntent().getStringExtra("path");
        // A missing or empty extra leaves the image view as the layout defines it.
        if(!TextUtils.isEmpty(path)){
            ImageLoader.displayImage(RayUtils.toFullUrl(path), imageView, null, true, false);
        }

        // The tap target is the whole container layout, so a tap anywhere on the screen closes it.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入闪屏页面");
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入闪屏页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(imageView!=null) {
            // Recycles the view's drawing-cache bitmap only if one exists and has not already been
            // recycled, freeing its pixel memory once the screen is no longer visible.
            Bitmap bitmap = imageView.getDrawingCache();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

}
