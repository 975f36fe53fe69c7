/*
 * Edits the user's nickname. The current name arrives as the "nickname" extra, and the trimmed new
 * name is returned to the caller under the same key with RESULT_OK. Back or an empty name closes
 * the screen without setting a result.
 */
package com.velmelix.qcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.umeng.analytics.MobclickAgent;

/***
 * 类名：NicknameActivity
 * <p/>
 * 描述：编辑用户昵称
 */

public class NicknameActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.save_tv)
    private TextView saveTv;
    @ViewInject(R.id.nickname_et)
    private EditText nicknameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        ViewUtils.inject(this);
        backIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nickname");
        // Prefills the field and puts the cursor after the last character.
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEt.setText(nickname);
            nicknameEt.setSelection(nickname.length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入用户昵称编辑页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入用户昵称编辑页面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.save_tv:
                // Trimmed first, so a name of only spaces counts as empty and closes without
                // calling setResult.
                String nickname = nicknameEt.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    finish();
                } else {
                    // The caller reads the new name from the "nickname" extra of the returned
                    // Intent.
                    Intent intent = new Intent();
                    intent.putExtra("nickname", nickname);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }
}
