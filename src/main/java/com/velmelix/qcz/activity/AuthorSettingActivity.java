/*
 * Lets the user choose who can see a post: everyone (0), friends (1) or only themselves (2). The
 * value passed in is marked with a check icon. Picking a row returns that value under
 * "authorValue" with RESULT_OK and closes the screen.
 */
package com.velmelix.qcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.umeng.analytics.MobclickAgent;

public class AuthorSettingActivity extends AppCompatActivity implements View.OnClickListener{

    @ViewInject(R.id.back_iv)
    private ImageView backIv;

    @ViewInject(R.id.all_ryt)
    private RelativeLayout allRyt;

    @ViewInject(R.id.friend_ryt)
    private RelativeLayout friendRyt;

    @ViewInject(R.id.only_ryt)
    private RelativeLayout onlyRyt;

    @ViewInject(R.id.all_iv)
    private ImageView allIv;

    @ViewInject(R.id.friend_iv)
    private ImageView friendIv;

    @ViewInject(R.id.only_iv)
    private ImageView onlyIv;

    /**
     * Holds 0, 1 or 2 after a pick; before that it holds the incoming extra.
     */
    private int authorValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_setting);
        ViewUtils.inject(this);

        backIv.setOnClickListener(this);
        allRyt.setOnClickListener(this);
        friendRyt.setOnClickListener(this);
        onlyRyt.setOnClickListener(this);

        // The default of -1, or any value other than 0, 1 or 2, leaves all three check icons
        // hidden.
        authorValue = getIntent().getIntExtra("authorValue", -1);
        if(authorValue == 0){
            allIv.setVisibility(View.VISIBLE);
        }else if(authorValue == 1){
            friendIv.setVisibility(View.VISIBLE);
        }else if(authorValue == 2){
            onlyIv.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入动态权限设置页面"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入动态权限设置页面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // The intent only carries the result extras back to the caller. Tapping back finishes
        // without setResult, so the caller receives RESULT_CANCELED and no value.
        Intent intent = new Intent(AuthorSettingActivity.this,PublishTaskActivity.class);
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.all_ryt:
                authorValue = 0;
                intent.putExtra("authorValue",authorValue);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.friend_ryt:
                authorValue = 1;
                intent.putExtra("authorValue",authorValue);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.only_ryt:
                authorValue = 2;
                intent.putExtra("authorValue",authorValue);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
