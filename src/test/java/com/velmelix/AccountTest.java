/*
 * Robolectric tests that drive the account screens through their view ids, against the in-process
 * server set up by AppTest. Each test seeds accounts through the app's own requests, then starts
 * from the splash screen or builds a screen directly, and taps and types. It then checks toasts,
 * the next started screen, finishing state and the values left in the sp_user preferences, and
 * where it matters it asks the server again. Third-party logins use profiles installed with
 * UMServiceFactory.setTestProfile, which clearSignIn resets after every test. The helpers at the
 * end wrap typing, clicking, waiting and handing activity results back.
 */
package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.velmelix.qcz.activity.GenderActivity;
import com.velmelix.qcz.activity.LoginActivity;
import com.velmelix.qcz.activity.MainActivity;
import com.velmelix.qcz.activity.NicknameActivity;
import com.velmelix.qcz.activity.RegisterActivity;
import com.velmelix.qcz.activity.RegisterInfoActivity;
import com.velmelix.qcz.activity.SettingActivity;
import com.velmelix.qcz.activity.SplashActivity;
import com.velmelix.qcz.activity.UpdatePwdActivity;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.AddTaskEvent;
import com.velmelix.qcz.model.httpevent.LoginEvent;
import com.velmelix.qcz.model.httpevent.RegEvent;
import com.velmelix.qcz.util.RayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the app's start: log in, register, password, third-party login, log out. */
public class AccountTest extends AppTest {

    /**
     * The shared login name; tests that need a second account use a different number literal.
     */
    private static final String PHONE = "13800000001";

    /**
     * Clears both third-party profiles, so a profile set by one test cannot make a later test's
     * Weixin or QQ tap succeed.
     */
    @After
    public void clearSignIn() {
        UMServiceFactory.setTestProfile(SHARE_MEDIA.WEIXIN, null, null);
        UMServiceFactory.setTestProfile(SHARE_MEDIA.QQ, null, null);
    }

    @Test
    public void loginWithPasswordStoresProfileAndOpensMain() throws Exception {
        // Seeds the account through HttpClient and keeps the id the server gave it, which the
        // login must store.
        int id = registerOnServer(PHONE, "pw1", "小红");
        Activity login = startApp();
        Activity main = login(login, PHONE, "pw1");
        assertEquals(MainActivity.class, main.getClass());
        // Logging in finishes the login screen rather than stacking main on top of it.
        assertTrue(login.isFinishing());
        assertEquals(id, sp().getInt("id", -1));
        assertEquals("小红", sp().getString("nickname", ""));
        assertEquals(PHONE, sp().getString("loginname", ""));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        registerOnServer(PHONE, "pw1", "小红");
        Activity login = startApp();
        type(login, R.id.pwd_et, "pw1");
        click(login, R.id.login_btn);
        // These two refusals are local, so the toast is already there after the click; the
        // wrong-password case below needs a server round trip and so waits.
        assertEquals(login.getString(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, " ");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd_et, "wrong");
        click(login, R.id.login_btn);
        waitToast(login.getString(R.string.error_username_or_pwd));
        assertNull(shadowOf(login).getNextStartedActivity());
        // -1 is the default passed here, so nothing was written to id.
        assertEquals(-1, sp().getInt("id", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerWithCheckCodeAndProfileOpensMainAsNewUser() throws Exception {
        Activity login = startApp();
        click(login, R.id.register_tv);
        Activity reg = next(login);
        type(reg, R.id.phone_et, PHONE);
        type(reg, R.id.pwd_et, "pw1");
        String code = requestCode(reg);
        type(reg, R.id.check_code_et, code);
        click(reg, R.id.next_iv);
        RegisterInfoActivity info = next(reg);
        assertTrue(reg.isFinishing());

        // Granting storage read up front lets the avatar tap go straight to the photo chooser
        // instead of a permission request.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(info, R.id.icon_ryt);
        android.support.v7.app.AlertDialog photo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser is the one that starts an ACTION_PICK for a picture, as the next
        // assert checks.
        photo.getListView().performItemClick(null, 0, 0);
        Intent pick = takeRequest(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the PNG written by image() back as the picked picture, the way the gallery would
        // reply.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));

        click(info, R.id.nickname_ryt);
        pickWith(info, NicknameActivity.class, a -> {
            type(a, R.id.nickname_et, "新人");
            click(a, R.id.save_tv);
        });
        click(info, R.id.gender_ryt);
        pickWith(info, GenderActivity.class, a -> click(a, R.id.boy_ryt));
        click(info, R.id.birthday_ryt);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month 4 is May, so the field must read 2000-05-06.
        date.updateDate(2000, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birthday = (TextView) info.findViewById(R.id.birthday_tv);
        waitFor(() -> "2000-05-06".equals(birthday.getText().toString()));

        click(info, R.id.register_btn);
        // Registration goes to the server, so the test waits until the screen has started its next
        // activity.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(info).getClass());
        // The login screen that opened registration is finished as well, leaving main alone.
        assertTrue(login.isFinishing());
        assertEquals("新人", sp().getString("nickname", ""));
        assertEquals(PHONE, sp().getString("loginname", ""));
        // The boy row stores gender 1; QQ's female value in the QQ test stores 0.
        assertEquals(1, sp().getInt("gender", -1));
        assertEquals("2000-05-06", sp().getString("birthday", ""));
        assertFalse(sp().getString("iconimg", "").isEmpty());
        // A fresh login with the same password proves the account exists on the server and that
        // the stored id is its id.
        LoginEvent relogin = send(new LoginEvent(PHONE, "pw1"));
        assertTrue(relogin.success);
        assertEquals(sp().getInt("id", -1), relogin.userId);
    }

    @Test
    public void registerRefusesTakenPhoneWrongCodeAndMissingAvatar() throws Exception {
        // The phone is already registered, so the code request is refused and the server never
        // issues a code for it.
        registerOnServer(PHONE, "pw1", "小红");
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.phone_et, PHONE);
        click(reg, R.id.check_code_btn);
        waitToast(reg.getString(R.string.phone_not_available));
        assertNull(server.lastCheckCode(PHONE));

        type(reg, R.id.phone_et, "13800000002");
        type(reg, R.id.pwd_et, "pw2");
        String code = requestCode(reg);
        // Appending a digit guarantees a code that differs from the real one.
        type(reg, R.id.check_code_et, code + "9");
        click(reg, R.id.next_iv);
        assertEquals(reg.getString(R.string.check_code_error), ShadowToast.getTextOfLatestToast());
        // A wrong code empties its field and keeps the user on this screen.
        assertEquals("", ((EditText) reg.findViewById(R.id.check_code_et)).getText().toString());
        assertNull(shadowOf(reg).getNextStartedActivity());

        type(reg, R.id.check_code_et, code);
        click(reg, R.id.next_iv);
        Activity info = next(reg);
        // With a valid code but no avatar chosen, registration is refused with a toast and nothing
        // is started.
        click(info, R.id.register_btn);
        assertEquals(info.getString(R.string.register_info_need_icon), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsReplacedFromLoginScreen() throws Exception {
        // Seeds the account with the password old, so the test can prove that old stops working.
        registerOnServer(PHONE, "old", "小红");
        Activity login = startApp();
        click(login, R.id.forget_pwd_tv);
        Activity upd = next(login);
        type(upd, R.id.phone_et, PHONE);
        String code = requestCode(upd);
        type(upd, R.id.check_code_et, code);
        type(upd, R.id.new_pwd_et, "new");
        type(upd, R.id.new_pwd_again_et, "new");
        // The update is answered by the server, and the wait relies on the screen finishing only
        // when it succeeds.
        click(upd, R.id.finish_tv);
        waitFor(upd::isFinishing);
        assertEquals(upd.getString(R.string.update_pwd_success), ShadowToast.getTextOfLatestToast());
        // The server no longer accepts the old password, and the original login screen accepts the
        // new one.
        assertFalse(send(new LoginEvent(PHONE, "old")).success);
        Activity main = login(login, PHONE, "new");
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void changePasswordFromSettingsChecksPhoneCodeAndRepeat() throws Exception {
        int id = registerOnServer(PHONE, "old", "小红");
        // Stores the user directly, so startApp goes past login to main and the settings screen
        // can be reached.
        storeUser(id, PHONE, "小红");
        Activity settings = openSettings(startApp());
        click(settings, R.id.update_pwd_ryt);
        UpdatePwdActivity upd = next(settings);
        // An unregistered phone is refused before any code is sent.
        type(upd, R.id.phone_et, "13900000000");
        click(upd, R.id.check_code_btn);
        waitToast(upd.getString(R.string.phone_not_available));

        type(upd, R.id.phone_et, PHONE);
        String code = requestCode(upd);
        type(upd, R.id.check_code_et, code + "9");
        type(upd, R.id.new_pwd_et, "new");
        type(upd, R.id.new_pwd_again_et, "new");
        click(upd, R.id.finish_tv);
        // Each refusal leaves the screen open; the mismatched repeat is checked after the code has
        // been corrected, so it is the only error left.
        assertEquals(upd.getString(R.string.error_check_code), ShadowToast.getTextOfLatestToast());
        type(upd, R.id.check_code_et, code);
        type(upd, R.id.new_pwd_again_et, "neu");
        click(upd, R.id.finish_tv);
        assertEquals(upd.getString(R.string.error_new_pwd_again), ShadowToast.getTextOfLatestToast());
        assertFalse(upd.isFinishing());
        // After both refusals the old password still logs in, so nothing was changed.
        assertTrue(send(new LoginEvent(PHONE, "old")).success);
    }

    @Test
    public void profileBirthdayStoresTheAgeInWholeYears() throws Exception {
        int id = registerOnServer(PHONE, "pw1", "小红");
        storeUser(id, PHONE, "小红");
        SettingActivity settings = openSettings(startApp());
        click(settings, R.id.modify_ryt);
        Activity modify = next(settings);
        click(modify, R.id.birthday_ryt);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 ten years back has always passed by today, so exactly ten whole years have
        // elapsed and the stored age must be 10.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(modify, R.id.save_tv);
        waitFor(modify::isFinishing);
        assertEquals(10, sp().getInt("age", -1));
    }

    @Test
    public void aFailedUpdateDownloadClosesTheDialogWithAMessage() throws Exception {
        int id = registerOnServer(PHONE, "pw1", "小红");
        storeUser(id, PHONE, "小红");
        // Makes external storage report mounted, the state getDiskCacheDir tests when it chooses
        // the cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity settings = openSettings(startApp());
        // Advertises version 2, with a download path named missing.apk under the image prefix; the
        // toast wait below shows that its download fails.
        server.setVersion(2, RayUtils.toFullUrl("/upload/missing.apk"));
        click(settings, R.id.check_version_ryt);
        waitToast("下载更新失败");
        // The failure closes the latest dialog and starts no other screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void thirdPartyLoginFailsWhileSignInServiceIsUnreachable() throws Exception {
        // No test profile is set, so neither sign-in service returns a profile.
        Activity login = startApp();
        click(login, R.id.wx_third);
        // A condition that is already true just idles the main looper once, which is enough for
        // the immediate toast.
        waitFor(() -> true);
        assertEquals("授权准备中~~", ShadowToast.getTextOfLatestToast());
        click(login, R.id.qq_third);
        // QQ reports its error asynchronously, hence the wait; afterwards no screen has opened and
        // nothing is stored.
        waitToast("授权错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(-1, sp().getInt("id", -1));
    }

    @Test
    public void weixinLoginRegistersTheProfileAndOpensMain() throws Exception {
        // The Weixin keys are uid in the auth bundle and sex, unionid, headimgurl and nickname in
        // the profile map; the asserts show nickname, headimgurl and sex copied into sp_user.
        Bundle auth = new Bundle();
        auth.putString("uid", "wx-uid");
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("sex", 1);
        info.put("unionid", "wx-union-1");
        info.put("headimgurl", "http://img.example/wx.png");
        info.put("nickname", "微信用户");
        UMServiceFactory.setTestProfile(SHARE_MEDIA.WEIXIN, auth, info);
        Activity login = startApp();
        click(login, R.id.wx_third);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(login).getClass());
        assertEquals("微信用户", sp().getString("nickname", ""));
        assertEquals("http://img.example/wx.png", sp().getString("iconimg", ""));
        assertEquals(1, sp().getInt("gender", -1));
        // The server assigned the profile a positive id, which the app stored.
        assertTrue(sp().getInt("id", -1) > 0);
    }

    @Test
    public void qqLoginRegistersTheProfileAndOpensMain() throws Exception {
        // The QQ keys differ: openid in the bundle becomes loginname, screen_name becomes the
        // nickname, and the gender string 女 is stored as 0.
        Bundle auth = new Bundle();
        auth.putString("openid", "qq-open-1");
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("gender", "女");
        info.put("profile_image_url", "http://img.example/qq.png");
        info.put("screen_name", "QQ用户");
        UMServiceFactory.setTestProfile(SHARE_MEDIA.QQ, auth, info);
        Activity login = startApp();
        click(login, R.id.qq_third);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(login).getClass());
        assertEquals("QQ用户", sp().getString("nickname", ""));
        assertEquals(0, sp().getInt("gender", -1));
        assertEquals("qq-open-1", sp().getString("loginname", ""));
    }

    @Test
    public void logoutClearsUserAndTasksAndNextStartShowsLogin() throws Exception {
        int id = registerOnServer(PHONE, "pw1", "小红");
        // Adds a task on the server, so that main downloads it into the local LitePal table before
        // logout.
        send(new AddTaskEvent(PHONE, -1, "跑步", "8:00", 0, ""));
        storeUser(id, PHONE, "小红");
        Activity main = startApp();
        waitFor(() -> !DataSupport.findAll(TaskModel.class).isEmpty());
        SettingActivity settings = openSettings(main);
        click(settings, R.id.logout_btn);
        // The default here is 0, so the -1 must have been written by logout rather than left
        // unset.
        assertEquals(-1, sp().getInt("id", 0));
        assertTrue(DataSupport.findAll(TaskModel.class).isEmpty());
        assertEquals(LoginActivity.class, next(settings).getClass());
        assertTrue(settings.isFinishing());
        // Logout finishes main as well as settings, and a new start then lands on login now that
        // id is -1.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, startApp().getClass());
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences sp() {
        // Mode 0 is MODE_PRIVATE; this is the same file that AppTest.storeUser writes to.
        return app().getSharedPreferences("sp_user", 0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Compares only the latest toast, so an earlier matching toast stops counting once another
     * toast has appeared.
     */
    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets pending replies arrive (the local server answers within milliseconds). */
    private static void settle() throws Exception {
        // Waits one second of wall time while waitFor idles the main looper every 20 ms, so
        // replies that arrive meanwhile are delivered.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static <T extends Activity> T startApp() throws Exception {
        // idleFor advances the main looper's clock by a second, so any delayed message the splash
        // posted within that second runs, and next takes the screen it started.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(splash);
    }

    private static <T extends Activity> T login(Activity login, String phone, String pwd) throws Exception {
        type(login, R.id.phone_et, phone);
        type(login, R.id.pwd_et, pwd);
        click(login, R.id.login_btn);
        // Uses peek rather than get, so the intent stays for next() to launch.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Main screen -> mine tab -> settings, once the tab's own requests have answered. */
    private static <T extends Activity> T openSettings(Activity main) throws Exception {
        click(main, R.id.mine_ryt);
        // The mine tab sends requests of its own, and settle lets them answer before settings is
        // opened.
        settle();
        click(main, R.id.setting_ryt);
        return next(main);
    }

    /** Taps the screen's check-code button and returns the code the server sent, once the screen has it. */
    private String requestCode(Activity a) throws Exception {
        // The button's text ending in 秒 is taken as the sign that the code request succeeded; the
        // code is then read from the server for whatever phone the field holds.
        Button button = a.findViewById(R.id.check_code_btn);
        click(a, R.id.check_code_btn);
        waitFor(() -> button.getText().toString().endsWith("秒"));
        return server.lastCheckCode(((EditText) a.findViewById(R.id.phone_et)).getText().toString());
    }

    private interface Step {
        void on(Activity a) throws Exception;
    }

    /** The screen the activity started for a result, taken off its started list as Android launches it. */
    private static Intent takeRequest(Activity from) {
        // startActivityForResult is recorded in both lists, so removing the plain entry first
        // keeps a later next() from launching the picker again.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Runs the picker the screen started for a result and hands its result back. */
    private static void pickWith(Activity from, Class<? extends Activity> type, Step step) throws Exception {
        Intent request = takeRequest(from);
        // Fails if the screen asked for a different picker than the test expects.
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(type, request).setup().get();
        step.on(picker);
        // The step must end the picker, since finishing it is what sets the result that is handed
        // back.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File image() throws Exception {
        // createTempFile gives each call its own name in the cache, so repeated registrations
        // don't share a file.
        File file = File.createTempFile("avatar", ".png", app().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Sends one of the app's requests and waits for its reply. */

    private static int registerOnServer(String phone, String pwd, String nickname) throws Exception {
        // Registers with gender 0, a fixed birthday and a fresh PNG as the profile image.
        RegEvent reg = send(new RegEvent(phone, pwd, image(), nickname, 0, "1990-01-01"));
        assertTrue(reg.success);
        return reg.userId;
    }
}
