/*
 * Resets a password by phone number in two steps: first it asks the server for a verification
 * code, then it sends the new password once the typed code matches the code the server returned.
 * Both requests go through HttpClient with this activity's handler, and each reply comes back to
 * onMessage identified by its request code. A successful code request stores the code and starts a
 * 60-second countdown that disables the request button. When the countdown ends, the stored code
 * is replaced and the button is enabled again.
 */
package com.velmelix.qcz.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.UpdatePwdCheckCodeEvent;
import com.velmelix.qcz.model.httpevent.UpdatePwdEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "UpdatePwdActivity";

    /* 返回 */
    @ViewInject(R.id.back_iv)
    private ImageView backImageView;

    /* 手机号码 */
    @ViewInject(R.id.phone_et)
    private EditText phoneEt;

    /* 验证码 */
    @ViewInject(R.id.check_code_et)
    private EditText checkCodeEt;

    /* 获取验证码 */
    @ViewInject(R.id.check_code_btn)
    private Button checkCodeBtn;

    /* 新密码 */
    @ViewInject(R.id.new_pwd_et)
    private EditText newPwdEt;

    /* 再次输入新密码 */
    @ViewInject(R.id.new_pwd_again_et)
    private EditText newPwdAgainEt;

    /* 完成 */
    @ViewInject(R.id.finish_tv)
    private TextView finishTv;

    /**
     * Holds the code from the last successful code request. It stays null until a request
     * succeeds, so validateInput rejects every typed code before then.
     */
    private String checkCode;

    private TimeCount timeCount;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入修改密码页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入修改密码页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        ViewUtils.inject(this);

        setListeners();
        // Counts down for 60000 ms in steps of 1000 ms. It is started only when a code request
        // succeeds.
        timeCount = new TimeCount(60000, 1000);
    }

    private void setListeners() {
        backImageView.setOnClickListener(this);
        checkCodeBtn.setOnClickListener(this);
        finishTv.setOnClickListener(this);
    }

    @Override
    public void onMessage(Message msg) {
        // msg.obj must be the HttpEvent that HttpClient was given, and requestCode tells the two
        // kinds of request apart.
        HttpEvent httpEvent = (HttpEvent) msg.obj;
        switch (httpEvent.requestCode) {
            case HttpEvent.REQ_CHECK_CODE_EVENT:
                if (httpEvent.success) {
                    checkCode = httpEvent.responseMessage;
                    timeCount.start();
                } else {
                    RayUtils.showShortToast(this, getString(R.string.phone_not_available));
                }
                break;
            case HttpEvent.REQ_UPDATE_PWD_EVENT:
                // A failed update shows nothing and keeps the screen open.
                if (httpEvent.success) {
                    RayUtils.showShortToast(this, getString(R.string.update_pwd_success));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.finish_tv:
                String phoneNum = phoneEt.getText().toString().trim();
                String inputCheckCode = checkCodeEt.getText().toString().trim();
                String newPwd = newPwdEt.getText().toString().trim();
                String newPwdAgain = newPwdAgainEt.getText().toString().trim();
                if (validateInput(phoneNum, inputCheckCode, newPwd, newPwdAgain)) {
                    // Only the phone number and the new password are sent; the code was already
                    // checked locally in validateInput.
                    HttpEvent httpEvent = new UpdatePwdEvent(phoneNum, newPwd);
                    new HttpClient(this, getHandler(), httpEvent).send();
                }
                break;
            case R.id.check_code_btn:
                String phone = phoneEt.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    HttpEvent checkCodeEvent = new UpdatePwdCheckCodeEvent(phone);
                    new HttpClient(this, getHandler(), checkCodeEvent).send();
                } else {
                    RayUtils.showShortToast(this, getString(R.string.input_phone_number));
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: phone, code, password, then repeated password, then code match,
     * then password match. Only the first failure is shown as a toast. The code comparison is
     * case-sensitive and uses the code stored from onMessage.
     */
    private boolean validateInput(String phone, String inputCheck, String newPwd, String newPwdAgainTv) {
        if (TextUtils.isEmpty(phone)) {
            RayUtils.showShortToast(this, getString(R.string.input_phone_number));
            return false;
        }
        if (TextUtils.isEmpty(inputCheck)) {
            RayUtils.showShortToast(this, getString(R.string.input_check_code));
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            RayUtils.showShortToast(this, getString(R.string.input_new_pwd));
            return false;
        }
        if (TextUtils.isEmpty(newPwdAgainTv)) {
            RayUtils.showShortToast(this, getString(R.string.input_new_pwd_again));
            return false;
        }
        if (!inputCheck.equals(checkCode)) {
            RayUtils.showShortToast(this, getString(R.string.error_check_code));
            return false;
        }
        if (!newPwd.equals(newPwdAgainTv)) {
            RayUtils.showShortToast(this, getString(R.string.error_new_pwd_again));
            return false;
        }
        return true;
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled and greyed on every tick, so it cannot start a second request
            // while the countdown runs. The label shows whole seconds rounded down, so 59500 ms
            // remaining reads as 59 seconds.
            checkCodeBtn.setClickable(false);
            checkCodeBtn.setBackgroundColor(getResources().getColor(R.color.text_color));
            checkCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // The stored code is replaced once the countdown ends, so the code received earlier no
            // longer matches what the user types.
            checkCode = "";
            checkCodeBtn.setText(getString(R.string.get_check_code_again));
            checkCodeBtn.setBackgroundColor(getResources().getColor(R.color.text_color4));
            checkCodeBtn.setClickable(true);
        }
    }
}
