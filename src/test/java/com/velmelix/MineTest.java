/*
 * Drives the profile ("mine") tab of MainActivity and the screens reached from it under
 * Robolectric, against the server from AppTest. Each test first seeds the data it needs by sending
 * the app's own request events: users, follows, tasks, check-ins, likes and comments. It then
 * opens screens by clicks or real touches and asserts on their views, the intents they start,
 * sp_user and what the server reports afterwards. Started screens are taken with next, and
 * finished ones are handed back through returnTo. After a step that triggers work, the tests call
 * waitFor with a condition that is already true, so pending replies are handled before assertions
 * read the views.
 */
package com.velmelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.velmelix.petgame.PetNamingActivity;
import com.velmelix.qcz.activity.*;
import com.velmelix.qcz.common.Constants;
import com.velmelix.qcz.model.*;
import com.velmelix.qcz.model.httpevent.*;
import com.velmelix.qcz.util.RayUtils;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MineTest extends AppTest {

    /**
     * Phone number of the user each test logs in as; it is also the login name sent with task
     * requests.
     */
    private static final String ME = "13800000001";

    // seeding through the app's request classes

    private static File jpeg(String name, int width, int height) throws Exception {
        // A newly created bitmap is blank, so only its size matters; tests later tell images apart
        // by width and height, such as 40x40 avatars and 80x120 photos.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static RegEvent register(String phone, String nickname) throws Exception {
        // Every seeded user gets the same password, gender 1 (shown as 男孩) and a 2012 birthday,
        // which the pages turn into an age of the current year minus 2012. Each user also gets a
        // 40x40 avatar file named after the phone.
        return send(new RegEvent(phone, "pw123456", jpeg(phone + ".jpg", 40, 40), nickname, 1, "2012-05-01"));
    }

    /** Registers the user and leaves sp_user as LoginActivity does. */
    private static int login() throws Exception {
        RegEvent reg = register(ME, "小明");
        // storeUser writes id, phone and nickname; the remaining profile fields come from the
        // registration reply, so the pages show what the server holds. commit is synchronous, so
        // the values are readable before any screen starts.
        storeUser(reg.userId, ME, "小明");
        prefs().edit().putString("iconimg", reg.avatarUrl).putInt("age", reg.age).putInt("gender", reg.gender)
                .putString("birthday", reg.birthday).commit();
        return reg.userId;
    }

    /** Adds a task for the user and checks in once with an image; returns the record. */
    private static DynamicModel checkIn(int userId, String phone, String taskName) throws Exception {
        // Assumes the user has no earlier tasks, so index 0 of the task list is the one just
        // added. For the same reason, index 0 of the dynamics list is the check-in with its 40x40
        // image.
        send(new AddTaskEvent(phone, -1, taskName, "8:00", 0, ""));
        int taskId = send(new TaskEvent(phone)).tasks.get(0).getTaskId();
        send(new AddRecordEvent(0, "今天完成", 0, taskId, userId, jpeg("rec.jpg", 40, 40), null));
        return send(new GetUserTaskListEvent(userId, 0)).dynamics.get(0);
    }

    // screens

    private static MainActivity mineTab() throws Exception {
        // setup runs the activity through create, start and resume before the mine tab is chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_ryt).performClick();
        waitFor(() -> true);
        return main;
    }

    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        // The type T is inferred from the caller's variable; if the started screen is of another
        // class, the assignment fails with a ClassCastException.
        from.findViewById(id).performClick();
        T screen = next(from);
        waitFor(() -> true);
        return screen;
    }

    /** Opens the screen that a tap on the middle of the view opens, whichever view is drawn on top there. */
    private static <T extends Activity> T tap(Activity from, int id) throws Exception {
        View view = from.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates, for example a 200x80 view at (0, 100)
        // is touched at (100, 140).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the down and up events through the decor view lets the view drawn on top at that
        // point handle the touch, unlike performClick, which goes straight to the view by id.
        from.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        from.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
        return next(from);
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private static void returnTo(Activity parent, Activity child) throws Exception {
        // Only a screen that has called finish may be returned; its result code and data are read
        // from its shadow and delivered with the intent that started it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    private static Intent started(Activity a, Class<?> type) {
        // Each call consumes one started intent, so checks must follow the click that started it;
        // with nothing started the intent is null and the next line throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private static Dialog downloadDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches the progress dialog by its message (正在下载更新, "downloading update"); null
            // means no download dialog was ever shown.
            if (d instanceof ProgressDialog && "正在下载更新".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) {
                return d;
            }
        }
        return null;
    }

    /** Stands in for the system media scanner that Android asks when a camera intent carries a file URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static SharedPreferences prefs() {
        // The same preferences file the app's login writes, so the tests read back what the
        // screens store.
        return app().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
    }

    // 1. the mine page

    @Test
    public void minePageShowsProfileCountsTasksImagesAndOpensTheirScreens() throws Exception {
        int me = login();
        int b = register("13800000002", "小红").userId;
        int c = register("13800000003", "小刚").userId;
        // The first id follows the second: the two calls above make 小红 and 小刚 fans of me, and the
        // next call makes me follow 小红. That gives 2 fans and 1 follow.
        send(new AddAttentionEvent(b, me));
        send(new AddAttentionEvent(c, me));
        send(new AddAttentionEvent(me, b));
        DynamicModel rec = checkIn(me, ME, "跑步");

        MainActivity main;
        synchronized (server) { // the replies come once the tab is open, as on a slow network
            main = mineTab();
        }
        ListView tasks = (ListView) main.findViewById(R.id.mine_listview);
        RecyclerView images = (RecyclerView) main.findViewById(R.id.recyclerview);
        // Runs after the lock is released, so the page must fill itself in from replies that
        // arrive after it opened. A score of 1 comes from the single check-in.
        waitFor(() -> text(main, R.id.fans_num_tv).equals("2") && text(main, R.id.attention_num_tv).equals("1")
                && text(main, R.id.score_tv).equals("1") && tasks.getChildCount() == 1 && images.getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fyt).getVisibility());
        assertEquals("小明", text(main, R.id.user_nickname_tv));
        // Birthday 2012-05-01 becomes an age by year only, followed by the gender label for gender
        // 1.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2012) + "岁   男孩", text(main, R.id.age_gender_tv));
        assertEquals(1, prefs().getInt("score", 0));
        // A second later, after another settle, the image list must still hold exactly one item,
        // so later replies do not add rows twice.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(1, images.getAdapter().getItemCount());

        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        // The task row carries the same myFunId as the seeded check-in record.
        assertEquals(rec.getMyFunId(), started(main, UserTaskLineActivity.class).getIntExtra("myFunId", 0));
        images.getChildAt(0).findViewById(R.id.iv).performClick();
        assertEquals(me, ((User) started(main, UserTaskLineActivity.class).getSerializableExtra("user")).getId());
        main.findViewById(R.id.fans_lyt).performClick();
        assertEquals(me, started(main, FansActivity.class).getIntExtra("id", 0));
        main.findViewById(R.id.attention_lyt).performClick();
        assertEquals(me, started(main, AttentionActivity.class).getIntExtra("id", 0));
        main.findViewById(R.id.pet_game).performClick();
        started(main, PetNamingActivity.class);
        // Sending the same follow again undoes it; switching to the task tab and back must reload
        // the counts, so the follow count drops from 1 to 0.
        send(new AddAttentionEvent(me, b));
        main.findViewById(R.id.task_lyt).performClick();
        main.findViewById(R.id.mine_ryt).performClick();
        waitFor(() -> text(main, R.id.attention_num_tv).equals("0"));
    }

    // 2. settings

    @Test
    public void modifyProfileFromSettingsShowsNewValuesOnReturn() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A stored count of 1 is enough for the tab to show its new-message dot.
        prefs().edit().putInt("new_msg_count", 1).commit();
        MainActivity main = mineTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_msg_iv).getVisibility());
        // Reached by a real touch, so whatever view covers setting_ryt's centre must lead to
        // settings.
        SettingActivity setting = tap(main, R.id.setting_ryt);
        ModifyUserActivity modify = open(setting, R.id.modify_ryt);

        NicknameActivity nickname = open(modify, R.id.nickname_ryt);
        ((EditText) nickname.findViewById(R.id.nickname_et)).setText(" 大明 ");
        nickname.findViewById(R.id.save_tv).performClick();
        returnTo(modify, nickname);
        GenderActivity gender = open(modify, R.id.gender_ryt);
        gender.findViewById(R.id.girl_ryt).performClick();
        returnTo(modify, gender);
        modify.findViewById(R.id.birthday_ryt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March, shown as 2010-03-05 below.
        picker.updateDate(2010, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        modify.findViewById(R.id.icon_ryt).performClick();
        chooseItem(0);
        Intent pick = shadowOf(modify).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the gallery pick with an 80x120 image file.
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("pick.jpg", 80, 120))));
        assertEquals("大明", text(modify, R.id.nickname_tv));
        assertEquals("女孩", text(modify, R.id.gender_tv));
        assertEquals("2010-03-05", text(modify, R.id.birthday_tv));

        // Saving sends the edited profile and finishes the screen once the reply arrives.
        modify.findViewById(R.id.save_tv).performClick();
        waitFor(modify::isFinishing);
        returnTo(setting, modify);
        assertEquals("大明", text(setting, R.id.nickname_tv));
        setting.findViewById(R.id.back_ryt).performClick();
        returnTo(main, setting);
        // The main tab refreshes from sp_user after settings return, showing the new nickname and
        // the girl label.
        waitFor(() -> text(main, R.id.user_nickname_tv).equals("大明"));
        assertTrue(text(main, R.id.age_gender_tv).endsWith("女孩"));
        assertEquals("2010-03-05", prefs().getString("birthday", ""));
        // The avatar at the stored URL is still the 40x40 one from registration, not the 80x120
        // pick, so a pick alone does not change the saved avatar.
        try (InputStream in = new URL(RayUtils.toFullUrl(prefs().getString("iconimg", ""))).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals("40x40", avatar.getWidth() + "x" + avatar.getHeight());
        }
    }

    @Test
    public void avatarFromCameraIsCroppedFromTheTakenPhoto() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaScanner under the media authority, so calls to that authority during the
        // camera flow get a file URI back.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ModifyUserActivity modify = open(open(mineTab(), R.id.setting_ryt), R.id.modify_ryt);
        modify.findViewById(R.id.icon_ryt).performClick();
        chooseItem(1);
        Intent camera = shadowOf(modify).getNextStartedActivity();
        // The camera intent names the file it expects the photo in; the test writes an 80x120 JPEG
        // there, as a camera would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(jpeg("photo.jpg", 80, 120).toPath(), new File(photo.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Null data, as a camera returns when the photo was written to EXTRA_OUTPUT.
        shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null);

        // The screen must follow the photo with a crop request on the same file URI.
        Intent crop = shadowOf(modify).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView icon = (ImageView) modify.findViewById(R.id.icon_iv);
        // The cropped bitmap is shown as is, and it is also written over the photo file, so the
        // file is now 200 pixels wide instead of 80.
        assertSame(cropped, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals(200, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        modify.findViewById(R.id.save_tv).performClick();
        waitFor(modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The uploaded avatar is stored as a server path under /upload/.
        assertTrue(prefs().getString("iconimg", "").startsWith("/upload/"));
    }

    @Test
    public void profileRulesEmptyNicknameAndRefusedSaveKeepTheStoredProfile() throws Exception {
        // User 99 is written only to sp_user and never registered.
        storeUser(99, ME, "小明");
        ModifyUserActivity modify = open(open(mineTab(), R.id.setting_ryt), R.id.modify_ryt);
        NicknameActivity nickname = open(modify, R.id.nickname_ryt);
        ((EditText) nickname.findViewById(R.id.nickname_et)).setText("   ");
        nickname.findViewById(R.id.save_tv).performClick();
        // A nickname of spaces is refused: the screen finishes with RESULT_CANCELED, and the old
        // nickname stays.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nickname).getResultCode());
        returnTo(modify, nickname);
        assertEquals("小明", text(modify, R.id.nickname_tv));

        // the server knows no user 99 and refuses the save
        modify.findViewById(R.id.save_tv).performClick();
        waitFor(modify::isFinishing);
        // The refused save also ends with RESULT_CANCELED, and the stored nickname is left as it
        // was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
        assertEquals("小明", prefs().getString("nickname", ""));
    }

    @Test
    public void settingsClearImageCache() throws Exception {
        login();
        SettingActivity setting = open(mineTab(), R.id.setting_ryt);
        // One file under each of the two cache folders; a single click must delete both and toast
        // success.
        File image = new File(RayUtils.getDiskCacheDir(app()) + "/cache_image/a/b.png");
        File cached = new File(RayUtils.getDiskCacheDir(app()) + "/cache_qcz/c.0");
        for (File f : new File[]{image, cached}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
        }
        setting.findViewById(R.id.cache_ryt).performClick();
        assertFalse(image.exists() || cached.exists());
        assertEquals(setting.getString(R.string.success_delete_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckSameVersionIsUpToDate() throws Exception {
        login();
        // Server reports version 1; the expected toast says the app is already up to date, and no
        // download dialog appears.
        server.setVersion(1, Constants.BASE_URL + "/upload/new.apk");
        SettingActivity setting = open(mineTab(), R.id.setting_ryt);
        setting.findViewById(R.id.check_version_ryt).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(downloadDialog());
    }

    @Test
    public void versionCheckNewerDownloadsTheServersFileAndInstallsNothingUnsigned() throws Exception {
        login();
        // The registered avatar serves as the downloadable file, so its bytes can be compared
        // after the download.
        String path = register("13800000002", "小红").avatarUrl;
        server.setVersion(2, Constants.BASE_URL + path);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity setting = open(mineTab(), R.id.setting_ryt);
        setting.findViewById(R.id.check_version_ryt).performClick();
        File apk = new File(setting.getExternalFilesDir(null), "pocketdoctor.apk");
        // The dialog must appear while the file is written, then close when the download ends.
        waitFor(() -> downloadDialog() != null && apk.exists());
        waitFor(() -> !downloadDialog().isShowing());
        try (InputStream in = new URL(Constants.BASE_URL + path).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // No activity is started after the download, so the file is never handed on.
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void settingsOpenAboutProtocolAndPassword() throws Exception {
        login();
        SettingActivity setting = open(mineTab(), R.id.setting_ryt);
        AboutActivity about = open(setting, R.id.about_ryt);
        assertEquals("版本号：v1.0", text(about, R.id.version_tv));
        ProtocolActivity protocol = open(setting, R.id.protocol_ryt);
        WebView web = (WebView) protocol.findViewById(R.id.webview);
        assertEquals("file:///android_asset/protocol.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = app().getAssets().open("protocol.html")) {
            // read returns -1 on an empty stream, so this proves the asset holds at least one
            // byte.
            assertTrue(in.read() >= 0);
        }
        setting.findViewById(R.id.update_pwd_ryt).performClick();
        started(setting, UpdatePwdActivity.class);
    }

    // 3. messages

    @Test
    public void messagesListLikesCommentsRepliesFollowsAndMarkThemRead() throws Exception {
        int me = login();
        int b = register("13800000002", "小红").userId;
        int c = register("13800000003", "小刚").userId;
        DynamicModel rec = checkIn(me, ME, "跑步");
        // Four events for me: a like and a comment from 小红, a reply from 小刚 and a follow from 小刚.
        // The badge shows all four as unread.
        send(new ZanEvent(b, rec.getDynamicId()));
        send(new AddCommentEvent(b, rec.getDynamicId(), "加油"));
        send(new AddCommentEvent(c, rec.getDynamicId(), "谢谢", me));
        send(new AddAttentionEvent(c, me));

        MainActivity main = mineTab();
        TextView badge = (TextView) main.findViewById(R.id.msg_total_iv);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && text(main, R.id.msg_total_iv).equals("4"));
        MessageActivity messages = open(main, R.id.msg_ryt);
        ListView list = (ListView) messages.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 4);
        // Rows come newest first, reversing the order sent: follow, reply, comment, like.
        View follow = list.getChildAt(0), reply = list.getChildAt(1), like = list.getChildAt(3);
        assertEquals("关注了你", text(follow, R.id.info_tv));
        assertEquals("小刚", text(reply, R.id.nickname_tv));
        assertEquals("回复了你的评论", text(reply, R.id.info_tv));
        assertEquals("谢谢", text(reply, R.id.resv_tv));
        assertEquals("评论了你的动态", text(list.getChildAt(2), R.id.info_tv));
        assertEquals("赞了你的动态", text(like, R.id.info_tv));

        // Unread rows show a red dot; opening the like clears it and opens the record's detail
        // page.
        assertEquals(View.VISIBLE, like.findViewById(R.id.red_msg_item_tip_head).getVisibility());
        list.performItemClick(like, 3, 3);
        assertEquals(rec.getDynamicId(), started(messages, DynamicDetailActivity.class).getIntExtra("id", 0));
        assertEquals(View.GONE, like.findViewById(R.id.red_msg_item_tip_head).getVisibility());
        // A follow row opens nothing but still counts as read; with the like also read, the
        // server's unread count falls from 4 to 2.
        list.performItemClick(follow, 0, 0);
        assertNull(shadowOf(messages).getNextStartedActivity());
        waitFor(() -> send(new MsgNewCountEvent(me)).newMsgCount == 2);
        reply.findViewById(R.id.msg_icon_iv).performClick();
        assertEquals(c, ((User) started(messages, UserHomeActivity.class).getSerializableExtra("user")).getId());
        // Rebinding the follow row's view for the reply position must show resv_tv again, so a
        // reused row keeps no visibility from its earlier item.
        View recycled = list.getAdapter().getView(1, follow, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.resv_tv).getVisibility());

        messages.findViewById(R.id.back_ryt).performClick();
        returnTo(main, messages);
        // The badge drops to 2 once the message screen returns.
        waitFor(() -> text(main, R.id.msg_total_iv).equals("2"));
    }

    // 4. fans and follows

    @Test
    public void fansAndFollowsListMutualFollowsAndOpenUserPages() throws Exception {
        int me = login();
        int b = register("13800000002", "小红").userId;
        int c = register("13800000003", "小刚").userId;
        send(new AddAttentionEvent(b, me));
        send(new AddAttentionEvent(c, me));
        send(new AddAttentionEvent(me, b));
        MainActivity main = mineTab();

        FansActivity fans = open(main, R.id.fans_lyt);
        ListView fanList = (ListView) fans.findViewById(R.id.fans_lv);
        waitFor(() -> fanList.getChildCount() == 2);
        // 小红 is a mutual follow and shows 取消关注 (unfollow); 小刚 only follows me and shows 关注
        // (follow).
        View red = fanList.getChildAt(0), gang = fanList.getChildAt(1);
        assertEquals("小红", text(red, R.id.nickname_tv));
        assertEquals("取消关注", text(red, R.id.attention_tv));
        // A user registered today counts as grown for 1 day.
        assertEquals("已成长了1天", text(gang, R.id.ndays_tv));
        assertEquals("关注", text(gang, R.id.attention_tv));
        gang.findViewById(R.id.attention_tv).performClick();
        // The label flips at once; the server's list of my follows then reaches 2 (小红 and 小刚).
        assertEquals("取消关注", text(gang, R.id.attention_tv));
        waitFor(() -> send(new AttentionEvent(me)).attentions.size() == 2);
        fanList.performItemClick(gang, 1, 1);
        UserHomeActivity gangPage = next(fans);
        assertEquals("小刚的主页", text(gangPage, R.id.title_tv));

        AttentionActivity follows = open(main, R.id.attention_lyt);
        ListView followList = (ListView) follows.findViewById(R.id.attention_lv);
        // My follows list now holds both users, each with the unfollow label.
        waitFor(() -> followList.getChildCount() == 2 && text(followList.getChildAt(1), R.id.attention_tv).equals("取消关注"));
        assertEquals("小红", text(followList.getChildAt(0), R.id.nickname_tv));
        followList.performItemClick(followList.getChildAt(0), 0, 0);
        assertEquals(b, ((User) started(follows, UserHomeActivity.class).getSerializableExtra("user")).getId());

        // From 小刚's page, his single fan is 小明, added by the click above, and he follows only 小明.
        FansActivity gangFans = open(gangPage, R.id.fans_lyt_home);
        ListView gangFanList = (ListView) gangFans.findViewById(R.id.fans_lv);
        waitFor(() -> gangFanList.getChildCount() == 1);
        assertEquals("小明", text(gangFanList.getChildAt(0), R.id.nickname_tv));
        AttentionActivity gangFollows = open(gangPage, R.id.attention_lyt_home);
        ListView gangFollowList = (ListView) gangFollows.findViewById(R.id.attention_lv);
        waitFor(() -> gangFollowList.getChildCount() == 1);
        assertEquals("小明", text(gangFollowList.getChildAt(0), R.id.nickname_tv));
    }

    // 5. another user's page

    @Test
    public void userPageShowsProfileTasksImagesAndFollowsAsTheServerAnswers() throws Exception {
        int me = login();
        int b = register("13800000002", "小红").userId;
        DynamicModel rec = checkIn(b, "13800000002", "读书");
        send(new AddAttentionEvent(b, me));
        send(new AddAttentionEvent(me, b));
        MessageActivity messages = open(mineTab(), R.id.msg_ryt);
        ListView list = (ListView) messages.findViewById(R.id.listview);
        // Only 小红's follow of me makes a message; my follow of her does not.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.msg_icon_iv).performClick();
        UserHomeActivity page = next(messages);
        ListView tasks = (ListView) page.findViewById(R.id.listview);
        RecyclerView images = (RecyclerView) page.findViewById(R.id.recyclerview);
        waitFor(() -> tasks.getChildCount() == 1 && images.getChildCount() == 1
                && text(page, R.id.attention_num_tv).equals("1") && text(page, R.id.fans_num_tv).equals("1")
                && text(page, R.id.attention_tv).equals("取消关注"));
        assertEquals("小红的主页", text(page, R.id.title_tv));
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2012) + "岁   男孩", text(page, R.id.age_gender_tv));
        assertEquals("1", text(page, R.id.score_tv));
        assertEquals("读书", text(tasks.getChildAt(0), R.id.task_tv));

        // Unfollowing updates the label, toast and fan count, and the server then lists no follows
        // for me; following again restores them.
        page.findViewById(R.id.attention_tv).performClick();
        waitFor(() -> text(page, R.id.attention_tv).equals("关注"));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(page, R.id.fans_num_tv));
        assertEquals(0, send(new AttentionEvent(me)).attentions.size());
        page.findViewById(R.id.attention_tv).performClick();
        waitFor(() -> text(page, R.id.attention_tv).equals("取消关注"));
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(page, R.id.fans_num_tv));

        // The task row opens the timeline for 小红's check-in record.
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        assertEquals(rec.getMyFunId(), started(page, UserTaskLineActivity.class).getIntExtra("myFunId", 0));
    }
}
