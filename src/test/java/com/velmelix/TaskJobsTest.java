/*
 * Robolectric tests of the task features of MainActivity and the screens it opens: the task list
 * and its local copy, adding, editing and deleting tasks, checking in with a photo, task detail,
 * task community, one user's record line and reminders. Helpers create server data with send,
 * store the app's user and then drive the real screens through clicks, dialogs and started
 * intents, using waitFor for asynchronous loads. Several tests pause and stop the calling screen
 * while the next screen is used, then restart and resume it to see its refreshed list.
 */
package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.qcz.activity.AddTaskActivity;
import com.velmelix.qcz.activity.AuthorSettingActivity;
import com.velmelix.qcz.activity.DynamicDetailActivity;
import com.velmelix.qcz.activity.MainActivity;
import com.velmelix.qcz.activity.NewTaskSettingActivity;
import com.velmelix.qcz.activity.PublishTaskActivity;
import com.velmelix.qcz.activity.ShowImageActivity;
import com.velmelix.qcz.activity.TaskCommunityActivity;
import com.velmelix.qcz.activity.TaskDetailActivity;
import com.velmelix.qcz.activity.UserTaskLineActivity;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.AddCommentEvent;
import com.velmelix.qcz.model.httpevent.AddRecordEvent;
import com.velmelix.qcz.model.httpevent.AddTaskEvent;
import com.velmelix.qcz.model.httpevent.GetScoreEvent;
import com.velmelix.qcz.model.httpevent.LoginEvent;
import com.velmelix.qcz.model.httpevent.RegEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;
import com.velmelix.qcz.model.httpevent.UserDynamicEvent;
import com.velmelix.qcz.view.AwardDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class TaskJobsTest extends AppTest {

    /**
     * ME is the phone of the app's stored user in every test here; B is a second user whose tasks
     * and records the feed shows.
     */
    private static final String ME = "13900000001";
    private static final String B = "13900000002";

    /** Sends one request with the app's own HttpClient and waits for its reply. */

    private static int register(String phone, String nickname) throws Exception {
        // Fixed password, sex 1, birthday and an avatar file named after the phone; returns the id
        // from the reply.
        return send(new RegEvent(phone, "pw123456", jpeg(phone + ".jpg"), nickname, 1, "2012-05-01")).userId;
    }

    private static int login(String phone, String nickname) throws Exception {
        // Registered and then stored, so a MainActivity built afterwards runs as this user.
        int id = register(phone, nickname);
        storeUser(id, phone, nickname);
        return id;
    }

    private static void addTask(String phone, String name, String time) throws Exception {
        // isRound 0 and an empty round value; the test fails here unless the reply reports
        // success.
        assertTrue(send(new AddTaskEvent(phone, -1, name, time, 0, "")).success);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Searches only the children currently laid out and fails with an AssertionError when no row's
     * name matches.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.task_name_tv).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static ListView taskList(Activity main, int rows) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.task_listview);
        // Waiting for exactly rows children also waits out the list's asynchronous load.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The newest row of the feed's "最新" tab, reached through the dynamic tab. */
    private static View feedRow(Activity main) throws Exception {
        // The tab click creates the feed page, so new_lv can be null at first; the wait covers
        // both its creation and its first rows.
        main.findViewById(R.id.dynamic_lyt).performClick();
        waitFor(() -> main.findViewById(R.id.new_lv) != null && ((ListView) main.findViewById(R.id.new_lv)).getChildCount() > 0);
        return ((ListView) main.findViewById(R.id.new_lv)).getChildAt(0);
    }

    /** Long-presses a task row and picks 0 delete / 1 edit in its menu. */
    private static void rowMenu(View row, int which) throws Exception {
        // The long press opens an AlertDialog whose list item is clicked by position.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private static void pickTime(Activity a, int hour, int minute) {
        // The time row opens a TimePickerDialog. updateTime followed by its OK button sets the
        // time, which the tests read back as H:mm, so (7, 5) shows as 7:05.
        a.findViewById(R.id.time_ryt).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // Takes the next started intent from Robolectric's queue and asserts its target class; a
        // second call sees the intent after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Adds the task for the user and posts public records of it; returns the task. */
    private static TaskModel task(int user, String phone, String name, int records) throws Exception {
        // The first task in the reply is taken as this one, so callers pass phones with no other
        // task. The time is always 8:00.
        addTask(phone, name, "8:00");
        TaskModel task = send(new TaskEvent(phone)).tasks.get(0);
        for (int i = 0; i < records; i++) {
            // Each record's talk is the name plus its index, such as 跑步0 and 跑步1, all with the
            // same photo.
            send(new AddRecordEvent(0, name + i, task.getTypeid(), task.getTaskId(), user, jpeg("r.jpg"), null));
        }
        return task;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The current minute as tasks store it ("H:mm"), taken early enough in the minute to still hold. */
    private static String now() throws Exception {
        // Near the end of a minute it sleeps into the next one: at second 50 it sleeps (61 - 50) =
        // 11 s and lands at second 1, leaving the minute valid for about 45 s.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second > 45) {
            Thread.sleep((61 - second) * 1000L);
        }
        // H:mm has no leading zero on the hour, for example 7:05.
        return new SimpleDateFormat("H:mm").format(new Date());
    }

    @Test
    public void taskListShowsTheServersTasksAndKeepsThemLocally() throws Exception {
        login(ME, "小明");
        addTask(ME, "跑步", "8:00");
        MainActivity main = main().get();
        View row = taskList(main, 1).getChildAt(0);
        assertEquals("跑步", text(row, R.id.task_name_tv));
        // A task added today shows as starting today on day 0, and the empty layout stays hidden.
        assertEquals("自" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "起", text(row, R.id.start_day_tv));
        assertEquals("第0天", text(row, R.id.task_item_day_tv));
        assertEquals(View.GONE, main.findViewById(R.id.empty_lyt).getVisibility());

        // With the server stopped, a new MainActivity can show only what the previous one kept
        // locally.
        server.stop();
        MainActivity offline = main().get();
        ListView cached = (ListView) offline.findViewById(R.id.task_listview);
        // A fixed 300 ms of real time before the main looper is idled, in place of waitFor.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跑步", text(cached.getChildAt(0), R.id.task_name_tv));
        assertEquals(View.GONE, offline.findViewById(R.id.empty_lyt).getVisibility());
    }

    @Test
    public void showsRecommendedTasksAndAddsANewOneToTheList() throws Exception {
        login(ME, "小明");
        // B's task is the single recommendation, shown as joined by one other user.
        register(B, "小红");
        addTask(B, "跑步", "8:00");
        ActivityController<MainActivity> main = main();
        main.get().findViewById(R.id.add_iv).performClick();
        // Main stays stopped while the add screens run; after restart its list must show 画画.
        main.pause().stop();
        AddTaskActivity add = next(main.get());
        ListView recommended = (ListView) add.findViewById(R.id.listview);
        waitFor(() -> recommended.getChildCount() == 1);
        assertEquals("跑步", text(recommended.getChildAt(0), R.id.task_name_tv));
        assertEquals("有1个小朋友有共同爱好，点击加入他们", text(recommended.getChildAt(0), R.id.task_info_tv));

        ((EditText) add.findViewById(R.id.task_et)).setText("画画");
        // A name nobody has created shows the create row with its hint.
        waitFor(() -> add.findViewById(R.id.new_task_ryt).getVisibility() == View.VISIBLE);
        assertEquals("尚未被其他家长创建，点击创建该任务", text(add, R.id.task_info_tv));
        add.findViewById(R.id.new_task_ryt).performClick();
        NewTaskSettingActivity setting = next(add);
        assertEquals("画画", text(setting, R.id.name_tv));
        // 7:05 with repeat on and days c1 and c3 is saved as isRound 1 and roundValue 1|3.
        pickTime(setting, 7, 5);
        assertEquals("7:05", text(setting, R.id.time_tv));
        setting.findViewById(R.id.checkbox).performClick();
        setting.findViewById(R.id.c1_tv).performClick();
        setting.findViewById(R.id.c3_tv).performClick();
        setting.findViewById(R.id.finish_tv).performClick();
        // Finishing the setting closes both it and the add screen.
        waitFor(() -> setting.isFinishing() && add.isFinishing());

        main.restart().resume();
        assertEquals("画画", text(taskList(main.get(), 1).getChildAt(0), R.id.task_name_tv));
        TaskModel saved = send(new TaskEvent(ME)).tasks.get(0);
        assertEquals("7:05", saved.getTime());
        assertEquals(1, saved.getIsRound());
        assertEquals("1|3", saved.getRoundValue());
    }

    @Test
    public void editsATaskOrDeletesOneFromItsRowMenu() throws Exception {
        login(ME, "小明");
        addTask(ME, "跑步", "8:00");
        addTask(ME, "阅读", "9:30");
        ActivityController<MainActivity> main = main();
        ListView list = taskList(main.get(), 2);
        // Item 1 edits, opening the setting screen with 跑步's name, 8:00 and repeat off.
        rowMenu(row(list, "跑步"), 1);
        main.pause().stop();
        NewTaskSettingActivity setting = next(main.get());
        assertEquals("跑步", text(setting, R.id.name_tv));
        assertEquals("8:00", text(setting, R.id.time_tv));
        assertFalse(((CheckBox) setting.findViewById(R.id.checkbox)).isChecked());
        // Time 21:30, repeat on, day c0 only, saved as roundValue 0.
        pickTime(setting, 21, 30);
        setting.findViewById(R.id.checkbox).performClick();
        setting.findViewById(R.id.c0_tv).performClick();
        setting.findViewById(R.id.finish_tv).performClick();
        waitFor(setting::isFinishing);
        main.restart().resume();

        // Item 0 deletes 阅读; the adapter drops it at once, and the delete_finish toast follows.
        rowMenu(row(taskList(main.get(), 2), "阅读"), 0);
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> main.get().getString(R.string.delete_finish).equals(ShadowToast.getTextOfLatestToast()));
        // After a full pause-to-resume cycle the server holds only the edited task.
        main.pause().stop().restart().resume();
        List<TaskModel> kept = send(new TaskEvent(ME)).tasks;
        assertEquals(1, kept.size());
        assertEquals("21:30", kept.get(0).getTime());
        assertEquals(1, kept.get(0).getIsRound());
        assertEquals("0", kept.get(0).getRoundValue());
    }

    @Test
    public void checksInWithAPhotoAndWinsFood() throws Exception {
        int me = login(ME, "小明");
        addTask(ME, "跑步", "8:00");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = main();
        taskList(main.get(), 1).getChildAt(0).performClick();
        main.pause().stop();
        PublishTaskActivity publish = next(main.get());
        // Tapping the row opens the check-in screen headed with the task name and day 0.
        assertEquals("#跑步#第0天了！", text(publish, R.id.task_name_tv));
        publish.findViewById(R.id.publish_tv).performClick();
        // Publishing without a photo is refused with a toast.
        assertEquals("请选择记录图片", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.add_img_ryt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri wide = Uri.fromFile(jpeg("pick.jpg"));
        // The picked file is declared 120 x 40, three times wider than tall. Hints are given for
        // both the Uri and its path, so either kind of decode gets the size.
        ShadowBitmapFactory.provideWidthAndHeightHints(wide, 120, 40);
        ShadowBitmapFactory.provideWidthAndHeightHints(wide.getPath(), 120, 40);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(wide));
        ImageView photo = (ImageView) publish.findViewById(R.id.main_iv);
        assertTrue(photo.getDrawable() != null);

        publish.findViewById(R.id.author_ryt).performClick();
        Intent authorIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The visibility screen is built from the started intent, only_ryt is chosen, and its
        // result code and intent are handed back to the publish screen.
        Activity author = Robolectric.buildActivity(AuthorSettingActivity.class, authorIntent).setup().get();
        author.findViewById(R.id.only_ryt).performClick();
        shadowOf(publish).receiveResult(authorIntent, shadowOf(author).getResultCode(), shadowOf(author).getResultIntent());
        assertEquals("仅自己可见", text(publish, R.id.author_tv));

        ((EditText) publish.findViewById(R.id.talk_et)).setText("今天跑了三公里");
        publish.findViewById(R.id.publish_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        // the wide photo is shown uncropped; the screen behind the award must not hold it recycled
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertTrue(shown == null || !shown.isRecycled());
        Dialog award = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) award.findViewById(android.R.id.content)).getChildAt(0);
        // The dialog's second child must name one of the four foods.
        assertTrue(((TextView) content.getChildAt(1)).getText().toString().matches("恭喜获得一份(苹果|糖果|米饭|蔬菜)，快去喂小宠物吧！"));
        award.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the award closes the check-in screen.
        assertTrue(publish.isFinishing());

        main.restart().resume();
        // Back on main the task reads day 1, the score is 1 and the talk is the user's newest
        // record.
        waitFor(() -> text(taskList(main.get(), 1).getChildAt(0), R.id.task_item_day_tv).equals("第1天"));
        assertEquals(1, send(new GetScoreEvent(me)).score);
        assertEquals("今天跑了三公里", send(new UserDynamicEvent(me, 0, 0)).dynamics.get(0).getTalk());
    }

    @Test
    public void offlineWithNoStoredTasksShowsNoEndlessLoadingDialog() throws Exception {
        // Id 99 is stored without registering, and both Wi-Fi and mobile networks report
        // disconnected.
        storeUser(99, ME, "小明");
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        main();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, no ProgressDialog may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void taskDetailShowsTheWeeksRecordsAndOpensThem() throws Exception {
        int me = login(ME, "小明");
        TaskModel task = task(me, ME, "跑步", 1);
        // The record's id and path are compared with what the detail screen opens.
        DynamicModel record = send(new UserDynamicEvent(me, 0, task.getTaskId())).dynamics.get(0);
        MainActivity main = main().get();
        ListView list = taskList(main, 1);
        waitFor(() -> "第1天".equals(text(list.getChildAt(0), R.id.task_item_day_tv)));
        list.getChildAt(0).performClick();
        TaskDetailActivity detail = next(main);
        RecyclerView images = (RecyclerView) detail.findViewById(R.id.recyclerview);
        RecyclerView weeks = (RecyclerView) detail.findViewById(R.id.total_rv);
        waitFor(() -> images.getChildCount() == 1 && weeks.getChildCount() == 1);
        assertEquals("跑步", text(detail, R.id.title_tv));
        assertEquals("第1周", text(weeks.getChildAt(0), R.id.week_tv));
        int[] days = {R.id.sun_ryt, R.id.mon_ryt, R.id.tue_ryt, R.id.wed_ryt, R.id.thu_ryt, R.id.fri_ryt, R.id.sat_ryt};
        // days is Sunday-first to match DAY_OF_WEEK, which runs from 1 (Sunday) to 7; Wednesday is
        // 4, which picks days[3], wed_ryt.
        int today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // The record was made today, so today's cell in week 1 is visible.
        assertEquals(View.VISIBLE, weeks.getChildAt(0).findViewById(today).getVisibility());

        images.getChildAt(0).findViewById(R.id.iv).performClick();
        // The thumbnail's DynamicDetailActivity intent is read from main's queue and carries the
        // record id as extra id.
        assertEquals(record.getDynamicId(), opened(main, DynamicDetailActivity.class).getIntExtra("id", 0));
        detail.findViewById(R.id.main_iv).performClick();
        assertEquals(record.getPath(), opened(detail, ShowImageActivity.class).getStringExtra("path"));

        // The year view appears with one row; its cell for today opens the same record, and the
        // title row hides the view again.
        detail.findViewById(R.id.year_ryt).performClick();
        waitFor(() -> detail.findViewById(R.id.show_total_rv) != null
                && ((RecyclerView) detail.findViewById(R.id.show_total_rv)).getChildCount() == 1);
        RecyclerView year = (RecyclerView) detail.findViewById(R.id.show_total_rv);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.task_total_show_fyt).getVisibility());
        year.getChildAt(0).findViewById(today).performClick();
        assertEquals(record.getDynamicId(), opened(detail, DynamicDetailActivity.class).getIntExtra("id", 0));
        detail.findViewById(R.id.title_year_ryt).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.task_total_show_fyt).getVisibility());
    }

    @Test
    public void taskCommunityShowsOthersRecordsAndAddsTheTask() throws Exception {
        int me = login(ME, "小明");
        int b = register(B, "小红");
        TaskModel run = task(b, B, "跑步", 2);
        // The newest of B's two records receives ME's comment.
        DynamicModel newest = send(new UserDynamicEvent(b, 0, run.getTaskId())).dynamics.get(0);
        send(new AddCommentEvent(me, newest.getDynamicId(), "加油"));
        send(new TaskEvent(ME));
        MainActivity main = main().get();
        // The feed's newest row is B's latest record, and its task name opens that task's
        // community.
        feedRow(main).findViewById(R.id.type_name_tv).performClick();
        ActivityController<TaskCommunityActivity> controller = Robolectric.buildActivity(
                TaskCommunityActivity.class, opened(main, TaskCommunityActivity.class)).setup();
        TaskCommunityActivity community = controller.get();
        ListView list = (ListView) community.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("跑步", text(community, R.id.title_tv));
        TextView comments = (TextView) list.getChildAt(0).findViewById(R.id.comment_num_tv);
        // One comment, shown in colorPrimary.
        assertEquals("1", comments.getText().toString());
        assertEquals(community.getResources().getColor(R.color.colorPrimary), comments.getCurrentTextColor());
        // Tapping zan shows 1 at once, and the count is also checked on the server at the end.
        list.getChildAt(0).findViewById(R.id.zan_lyt).performClick();
        assertEquals("1", text(list.getChildAt(0), R.id.zan_num_tv));

        community.findViewById(R.id.add_task_ryt).performClick();
        controller.pause().stop();
        NewTaskSettingActivity setting = next(community);
        assertEquals("跑步", text(setting, R.id.name_tv));
        setting.findViewById(R.id.finish_tv).performClick();
        waitFor(setting::isFinishing);
        controller.restart().resume();
        // Once ME has the task, the add row is hidden and ME's task shares B's type id.
        assertEquals(View.GONE, community.findViewById(R.id.add_task_ryt).getVisibility());
        assertEquals(run.getTypeid(), send(new TaskEvent(ME)).tasks.get(0).getTypeid());
        assertEquals(1, send(new UserDynamicEvent(b, 0, run.getTaskId())).dynamics.get(0).getZanNum());
    }

    @Test
    public void taskCommunityRowReusedForAUserWithoutAvatarDropsThePreviousOne() throws Exception {
        login(ME, "小明");
        task(register(B, "小红"), B, "跑步", 1);
        Map<String, Object> wx = new HashMap<String, Object>();
        wx.put("sex", 1);
        wx.put("unionid", "wx-c");
        wx.put("headimgurl", "");
        wx.put("nickname", "小刚");
        // A third user logs in through a map with an empty headimgurl, so the newest post has no
        // avatar.
        task(send(new LoginEvent(wx)).userId, "wx-c", "跑步", 1);
        MainActivity main = main().get();
        feedRow(main).findViewById(R.id.type_name_tv).performClick();
        Activity community = Robolectric.buildActivity(TaskCommunityActivity.class,
                opened(main, TaskCommunityActivity.class)).setup().get();
        ListView list = (ListView) community.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 2);
        // Child 1 is B's older post; the wait makes sure its avatar bitmap has loaded.
        View withAvatar = list.getChildAt(1);
        assertEquals("小红", text(withAvatar, R.id.nickname_tv));
        ImageView icon = (ImageView) withAvatar.findViewById(R.id.icon_iv);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        Drawable avatar = icon.getDrawable();
        // the list reuses the row for the first post, by a user without an avatar
        list.getAdapter().getView(0, withAvatar, list);
        assertEquals("小刚", text(withAvatar, R.id.nickname_tv));
        // The row now shows 小刚 and must not keep B's avatar drawable.
        assertTrue(icon.getDrawable() != avatar);
    }

    @Test
    public void userTaskLinePagesThroughOneUsersRecords() throws Exception {
        login(ME, "小明");
        int b = register(B, "小红");
        // 11 records, one more than the first page of 10.
        task(b, B, "跑步", 11);
        MainActivity main = main().get();
        feedRow(main).findViewById(R.id.line_ryt).performClick();
        UserTaskLineActivity line = next(main);
        ListView records = (ListView) line.findViewById(R.id.listview);
        waitFor(() -> records.getCount() == 10);
        assertEquals("小红", text(line, R.id.nickname_tv));
        assertEquals("1天", text(line, R.id.days_tv));
        // Selecting row 9 and reporting an idle scroll loads the next page, which adds one record.
        records.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        line.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> records.getCount() == 11);
        // At the end of the list a further request toasts last_page.
        records.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        line.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(line.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderLoopNotifiesADueTaskAndOpensItsCheckIn() throws Exception {
        login(ME, "小明");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Repeat days are today and today plus 3 mod 7; a Friday is 6 - 1 = 5 and gives 5|1.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertTrue(send(new AddTaskEvent(ME, -1, "跑步", now(), 1, weekday + "|" + (weekday + 3) % 7)).success);
        // Once main shows the one row, another 60 s of looper time lets the reminder run.
        taskList(main().get(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Notification id 1 carries the check-in heading, and the last intent in its PendingIntent
        // opens the task's check-in screen.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("#跑步#第0天了！", shadowOf(n).getContentText());
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        Activity publish = Robolectric.buildActivity(PublishTaskActivity.class, opens[opens.length - 1]).setup().get();
        assertEquals("#跑步#第0天了！", text(publish, R.id.task_name_tv));
    }

    @Test
    public void reminderSkipsTasksNotDueOrCheckedInToday() throws Exception {
        int me = login(ME, "小明");
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String now = now();
        // 阅读 repeats only tomorrow, 画画 has round flag 0 with tomorrow as its value, and 跑步 repeats
        // today but is checked in below. The test expects none of them to notify.
        send(new AddTaskEvent(ME, -1, "阅读", now, 1, "" + (weekday + 1) % 7));
        send(new AddTaskEvent(ME, -1, "画画", now, 0, "" + (weekday + 1) % 7));
        send(new AddTaskEvent(ME, -1, "跑步", now, 1, "" + weekday));
        // The first task in the reply is taken as 跑步, the last one added.
        TaskModel run = send(new TaskEvent(ME)).tasks.get(0);
        send(new AddRecordEvent(0, "", run.getTypeid(), run.getTaskId(), me, jpeg("r.jpg"), null));
        ListView list = taskList(main().get(), 3);
        // The cached rows show first; the server's reply (with today's check-in) replaces them.
        waitFor(() -> "第1天".equals(text(list.getChildAt(0), R.id.task_item_day_tv)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void emptyListLeadsToAddingAndARefusedAddStaysOpen() throws Exception {
        // Id 99 was never registered, so its list is empty and the later add is refused.
        storeUser(99, ME, "小明");
        MainActivity main = main().get();
        waitFor(() -> main.findViewById(R.id.empty_lyt).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.empty_lyt).performClick();
        AddTaskActivity add = next(main);
        ((EditText) add.findViewById(R.id.task_et)).setText("画画");
        waitFor(() -> add.findViewById(R.id.new_task_ryt).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.new_task_ryt).performClick();
        NewTaskSettingActivity setting = next(add);
        setting.findViewById(R.id.finish_tv).performClick();
        waitFor(() -> setting.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        // After the error_network toast neither the setting screen nor the add screen closes.
        assertFalse(setting.isFinishing() || add.isFinishing());
    }
}
