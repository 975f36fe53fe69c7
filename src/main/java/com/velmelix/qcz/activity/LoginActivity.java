package com.velmelix.qcz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.common.Constants;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.LoginEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

/**
 * Login screen with three routes: phone and password, WeChat OAuth and QQ OAuth. Every route sends
 * a LoginEvent through HttpClient with getHandler(), and the reply always arrives in onMessage.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "LoginActivity";

    @ViewInject(R.id.phone_et)
    private EditText phoneEt;
    @ViewInject(R.id.pwd_et)
    private EditText pwdEt;
    @ViewInject(R.id.login_btn)
    private Button loginBtn;
    @ViewInject(R.id.register_tv)
    private TextView registerTv;
    @ViewInject(R.id.forget_pwd_tv)
    private TextView forgetPwdTv;

    @ViewInject(R.id.wx_third)
    private ImageView wxThirdIv;

    @ViewInject(R.id.bg_login_back)
    private LinearLayout bgLoginBack;

    @ViewInject(R.id.qq_third)
    private ImageView qqThirdIv;

    private ProgressDialog progressDialog;

    //第三方登录
    UMSocialService socialService;
    private String wxAppId = "YOUR_WX_APP_ID";
    private String wxAppSecret = "YOUR_WX_APP_SECRET";

    /**
     * Set in onCreate so other screens can reach this activity. It keeps the reference until the
     * next onCreate overwrites it.
     */
    public static LoginActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // One social service instance serves both WeChat and QQ. onStop clears it once the user
        // has moved on to the main screen.
        socialService = UMServiceFactory.getUMSocialService("com.umeng.login");

        // The WeChat handler is registered here, before any click can call doOauthVerify for
        // WEIXIN. QQ registers its handler only when its button is tapped.
        UMWXHandler wxHandler = new UMWXHandler(this, wxAppId, wxAppSecret);
        wxHandler.addToSocialSDK();
        wxHandler.setRefreshTokenAvailable(false);

        instance = this;
        ViewUtils.inject(this);

        SharedPreferences sharedPreferences = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        String loginName = sharedPreferences.getString("loginname", "");
        if( !TextUtils.isEmpty(loginName) ) {
        }

        loginBtn.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        wxThirdIv.setOnClickListener(this);
        qqThirdIv.setOnClickListener(this);
    }

    /**
     * The message content is ignored, so any message starts the WeChat profile fetch. Created on
     * the UI thread, this handler hops the work from the auth callback back onto the main looper.
     */
    Handler weixinInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            socialService.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(int status, Map<String, Object> info) {
                    // Only status 200 with a map continues to the server login. Other outcomes are
                    // only logged, and the user sees no message.
                    if(status == 200 && info != null){
                        StringBuilder sb = new StringBuilder();
                        Set<String> keys = info.keySet();
                        for(String key : keys){
                            sb.append(key+"="+info.get(key).toString()+"\r\n");

                        }

                        // WeChat builds the event from the profile map alone. QQ also passes the
                        // openid.
                        LoginEvent loginEvent = new LoginEvent(info);


                        com.umeng.socialize.utils.Log.d("TestData",sb.toString());

                        new HttpClient(LoginActivity.this, getHandler(), loginEvent).send();
                    }else{
                        com.umeng.socialize.utils.Log.d("TestData","发生错误："+status);
                    }
                }
            });
        }
    };

    // 保存登录结果并进入主页
    private Handler loginResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LoginEvent event = (LoginEvent) msg.obj;
            if(event.success) {
                SharedPreferences sharedPreferences = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("id", event.userId);
                editor.putString("nickname", event.nickname);
                Constants.nickname = sharedPreferences.getString("nickname", "");
                editor.putString("iconimg", event.avatarUrl);
                editor.putString("loginname", event.loginName);
                editor.putInt("age", event.age);
                editor.putInt("gender", event.gender);
                editor.putInt("score", event.score);
                editor.putInt("g_day", event.ndays);
                editor.commit();
                goToMain();
            } else {
                RayUtils.showShortToast(LoginActivity.this, getString(R.string.error_username_or_pwd));
            }
        }
    };

    /**
     * WeChat login runs in two steps: OAuth here, then the profile fetch in weixinInfoHandler.
     * Only a bundle with a non-empty "uid" counts as authorised; error and cancel show nothing.
     */
    public void weixinLogin(){


        Toast.makeText(this, "授权准备中~~", Toast.LENGTH_SHORT).show();
        socialService.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                if(bundle !=null && !TextUtils.isEmpty(bundle.getString("uid"))){
                    // weixinInfoHandler never reads the value 2000; any what code would work.
                    weixinInfoHandler.sendEmptyMessage(2000);

                }else{
                    Toast.makeText(LoginActivity.this, "授权失败",Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });


    }

    /**
     * Handles the reply to every request this screen sends, and all of them are LoginEvents. The
     * dialog exists only after a password login, so the OAuth routes reach here with it null or
     * already dismissed.
     */
    @Override
    public void onMessage(Message msg) {
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }

        LoginEvent event = (LoginEvent) msg.obj;
        if(event.success) {
            // These keys in "sp_user" are what MainActivity reads, for example "id" for the
            // unread-message request. They are stored before goToMain starts it.
            SharedPreferences sharedPreferences = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("id", event.userId);
            editor.putString("nickname", event.nickname);
            editor.putString("iconimg", event.avatarUrl);
            editor.putString("loginname", event.loginName);
            editor.putInt("age", event.age);
            editor.putInt("gender", event.gender);
            editor.putInt("score", event.score);
            editor.putInt("g_day", event.ndays);
            editor.putString("birthday", event.birthday);
            editor.commit();
            goToMain();
        } else {
            // The same username-or-password message is shown for failed WeChat and QQ logins too.
            RayUtils.showShortToast(this, getString(R.string.error_username_or_pwd));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.register_tv:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget_pwd_tv:
                startActivity(new Intent(this, UpdatePwdActivity.class));
                break;
            case R.id.wx_third:
                weixinLogin();
                break;
            case R.id.qq_third:
                qqLogin();
                break;
        }
    }

    /**
     * A new QQ handler is registered on every tap. Unlike WeChat, only a null bundle is rejected;
     * "openid" is passed on without an emptiness check.
     */
    public void qqLogin(){
        String appId = "YOUR_QQ_APP_ID";
        String appkey = "YOUR_QQ_APP_KEY";

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appkey);
        qqSsoHandler.addToSocialSDK();

        socialService.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                if (bundle == null) {
                    Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String uid = bundle.getString("openid");

                socialService.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        Toast.makeText(LoginActivity.this, "获取平台数据开始...",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if(status == 200 && info != null){
                            Toast.makeText(LoginActivity.this, "登陆中...",Toast.LENGTH_SHORT).show();
                            LoginEvent loginEvent = new LoginEvent(info, uid);
                            // The request goes out before the profile dump is logged, so a failure
                            // while logging cannot stop the login.
                            new HttpClient(LoginActivity.this, getHandler(), loginEvent).send();
                            StringBuilder sb = new StringBuilder();
                            Set<String> keys = info.keySet();
                            for(String key : keys){
                                sb.append(key+"="+info.get(key).toString()+"\r\n");
                            }
                            Log.d("TestData",sb.toString());
                        }else{
                            Log.d("TestData","发生错误："+status);
                        }
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    /**
     * Both fields are trimmed, so spaces around the password are never sent.
     */
    private void attemptLogin() {
        String phone = phoneEt.getText().toString().trim();
        String password = pwdEt.getText().toString().trim();

        if(validateInput(phone, password)) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            // This overload makes the dialog non-cancelable, so only onMessage can close it.
            progressDialog = ProgressDialog.show(this, "", getString( R.string.logining), true);
            LoginEvent loginEvent = new LoginEvent(phone, password);
            new HttpClient(this, getHandler(), loginEvent).send();
        }
    }

    /**
     * Set only by goToMain. onStop uses it to tell leaving for good apart from opening register or
     * password screens, which return here.
     */
    private boolean finishedToMain = false;

    /**
     * Finishing here means pressing back on the main screen does not return to login.
     */
    final void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        finishedToMain = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The page name must match onPageEnd in onPause, or the page visit is not paired.
        MobclickAgent.onPageStart("进入登录页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入登录页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released only after leaving for the main screen. Clearing the callback stops the
        // background drawable from referencing this view. Register and password screens come back
        // here, so the background must stay for them.
        if (finishedToMain) {
            Drawable background = bgLoginBack.getBackground();
            if (background != null)
                background.setCallback(null);
            bgLoginBack.setBackgroundDrawable(null);
            socialService = null;
        }
    }

    /**
     * Checks emptiness only, phone first, so at most one toast is shown per attempt.
     */
    private boolean validateInput(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            RayUtils.showShortToast(this, getString(R.string.input_phone_number));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            RayUtils.showShortToast(this, getString(R.string.input_pwd));
            return false;
        }
        return true;
    }

}
