/*
 * Runs the first step of sign-up: the user enters a phone number and asks for a verification code.
 * A successful reply stores the expected code in the activity and starts a 60-second countdown
 * that locks the request button. On "next", the entered fields are checked locally against that
 * stored code. On a match, the phone and password are passed to RegisterInfoActivity. When the
 * countdown ends, the stored code is cleared, so a late entry no longer matches.
 */
package com.velmelix.qcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.RegCheckCodeEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

//用户注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.back_iv)
    private ImageView backImage;
    @ViewInject(R.id.phone_et)
    private EditText phoneEdit;
    @ViewInject(R.id.pwd_et)
    private EditText pwdEdit;
    @ViewInject(R.id.check_code_et)
    private EditText checkCodeEdit;
    @ViewInject(R.id.check_code_btn)
    private Button checkCodeButton;
    @ViewInject(R.id.next_iv)
    private ImageView nextImage;
    private TimeCount countDownTimer;//倒计时
    /**
     * Null until a request succeeds, then the server's code, and "" after the countdown expires;
     * empty input is rejected earlier, so "" never matches.
     */
    private String expectedCode;
    private static final String TAG = "RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        backImage.setOnClickListener(this);
        // 60,000 ms total with a tick every 1,000 ms.
        countDownTimer = new TimeCount(60000, 1000);
        checkCodeButton.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        MobclickAgent.onEvent(this, "进入注册页面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入用户注册页面"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入用户注册页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "退出注册页面");
    }

    @Override
    public void onMessage(Message message) {
        RegCheckCodeEvent event = (RegCheckCodeEvent) message.obj;
        if (event.success) {
            // The reply's message text is the code the user must type back.
            expectedCode = event.responseMessage;
            countDownTimer.start();
        } else {
            // On failure the timer does not start, so the button stays clickable for a retry.
            RayUtils.showShortToast(this, getString(R.string.phone_not_available));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.check_code_btn:
                String phone = phoneEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    RegCheckCodeEvent event = new RegCheckCodeEvent(phone);
                    new HttpClient(this, getHandler(), event).send();
                } else {
                    RayUtils.showShortToast(this, getString(R.string.input_phone_number));
                }
                break;

            // Input is validated locally; nothing is sent to the server at this step.
            case R.id.next_iv:
                phone = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                String checkCode = checkCodeEdit.getText().toString().trim();
                if (validateInput(phone, pwd, checkCode)) {
                    Intent intent = new Intent(this, RegisterInfoActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("pwd", pwd);
                    startActivity(intent);
                    // Finishing here means pressing back on the next screen does not return to
                    // this form.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks phone, password, code presence, then code match, stopping at the first failure.
     * Before any successful request, expectedCode is null and every code is rejected; a mismatch
     * also clears the code field.
     */
    private boolean validateInput(String phone, String pwd, String checkCode) {
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            RayUtils.showShortToast(this, getString(R.string.input_phone_number));
        } else if (TextUtils.isEmpty(pwd)) {
            RayUtils.showShortToast(this, getString(R.string.input_pwd));
        } else if (TextUtils.isEmpty(checkCode)) {
            RayUtils.showShortToast(this, getString(R.string.input_check_code));
        } else if (!checkCode.equals(expectedCode)) {
            RayUtils.showShortToast(this, getString(R.string.check_code_error));
            checkCodeEdit.setText("");
        } else {
            result = true;
        }
        return result;
    }

    //获取验证码按钮的倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The first tick fires as soon as start() runs, so the button locks at once.
            checkCodeButton.setClickable(false);
            checkCodeButton.setBackgroundColor(getResources().getColor(R.color.text_color));
            // Integer division drops the fraction, e.g. 45,200 ms shows "45秒".
            checkCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Expiring the code forces a new request before a late "next" can pass.
            expectedCode = "";
            checkCodeButton.setText(getString(R.string.get_check_code_again));
            checkCodeButton.setBackgroundColor(getResources().getColor(R.color.text_color4));
            checkCodeButton.setClickable(true);
        }
    }
}
