/*
 * Robolectric tests of the feed screens: the three lists on main's feed tab, paging and refresh,
 * likes, the post detail with follows and comments, the long-press menu and the image viewer.
 * Every test seeds users, tasks, posts, likes and follows through the app's own requests via
 * AppTest.send. It then stores one user as logged in, builds MainActivity directly and drives it
 * through view ids. Results are checked on laid-out rows, on toasts and started screens, and by
 * asking the server again with fresh requests. Network failures are simulated by pointing the
 * http.proxyPort system property at port 1 and restoring it afterwards.
 */
package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.qcz.activity.AttentionFragment;
import com.velmelix.qcz.activity.CommentActivity;
import com.velmelix.qcz.activity.DynamicDetailActivity;
import com.velmelix.qcz.activity.HotFragment;
import com.velmelix.qcz.activity.MainActivity;
import com.velmelix.qcz.activity.NewFragment;
import com.velmelix.qcz.activity.ShowImageActivity;
import com.velmelix.qcz.activity.UserHomeActivity;
import com.velmelix.qcz.activity.UserTaskLineActivity;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.MessageModel;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.AddAttentionEvent;
import com.velmelix.qcz.model.httpevent.AddRecordEvent;
import com.velmelix.qcz.model.httpevent.AddTaskEvent;
import com.velmelix.qcz.model.httpevent.CheckAttentionEvent;
import com.velmelix.qcz.model.httpevent.DynamicDetailEvent;
import com.velmelix.qcz.model.httpevent.DynamicEvent;
import com.velmelix.qcz.model.httpevent.GetMessageEvent;
import com.velmelix.qcz.model.httpevent.RegEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;
import com.velmelix.qcz.model.httpevent.ZanEvent;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTest {

    /** Sends one request with the app's own HttpClient and waits for its reply. */

    private static int register(String phone, String nickname) throws Exception {
        // The image is named after the phone, so users registered in one test upload different
        // files.
        return send(new RegEvent(phone, "pw123456", jpeg(phone + ".jpg"), nickname, 1, "2015-05-01")).userId;
    }

    /** Adds a task for the user and posts one check-in with an image per talk. */
    private static void post(int userId, String phone, String taskName, String... talks) throws Exception {
        send(new AddTaskEvent(phone, -1, taskName, "8:00", 0, ""));
        // Takes the first task the server lists for the phone and posts under that task's type and
        // id.
        TaskModel task = send(new TaskEvent(phone)).tasks.get(0);
        for (String talk : talks) {
            // Every talk re-creates rec.jpg and uploads it as a separate post.
            send(new AddRecordEvent(0, talk, task.getTypeid(), task.getTaskId(), userId, jpeg("rec.jpg"), null));
        }
    }

    /** The newest posts as the server lists them. */
    private static List<DynamicModel> posts(int viewer) throws Exception {
        // Index 0 is the newest post: in the first test gang posts before red, so get(1) is gang's
        // post.
        return send(new DynamicEvent(app(), 0, 2, viewer)).dynamics;
    }

    private static DynamicModel detail(int id, int viewer) throws Exception {
        return send(new DynamicDetailEvent(id + "", viewer)).dynamic;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lays the list out so that it creates its rows, as the screen would, and returns a row. */
    private static View row(ListView list, int position) {
        // An exact 480×8000 measure and layout make the ListView create rows for every item that
        // fits. getChildAt counts from the first visible position, so position 9 maps to child 9
        // only while the list starts at 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits until the list with this id is on screen and holds this many posts. */
    private static ListView feed(Activity main, int id, int count) throws Exception {
        // The list is null until the tab's fragment has created its view, so the id is looked up
        // again on each poll.
        waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getCount() == count);
        return (ListView) main.findViewById(id);
    }

    private static <T> T fragment(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the type and fails the test when none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the app's main screen for the stored user and opens its feed tab. */
    private static MainActivity feedTab() {
        // Built directly rather than through the splash screen, so the user from storeUser must
        // already be in place.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dynamic_lyt).performClick();
        return main;
    }

    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(position).select();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // Launches the screen the given one started, and fails unless it is of this class.
        Activity next = next(from);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }

    private static List<String> titles(int userId) throws Exception {
        List<String> titles = new ArrayList<String>();
        // Titles of the user's messages, used to see which notifications a like, follow or comment
        // produced.
        for (MessageModel m : send(new GetMessageEvent(userId)).messages) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void threeFeedsShowNewestMostLikedAndFollowedPosts() throws Exception {
        // Three users: red's post is the newest, gang's post gets red's like, and me follows only
        // red.
        int me = register("13800000001", "小明");
        int red = register("13800000002", "小红");
        int gang = register("13800000003", "小刚");
        post(gang, "13800000003", "画画", "画了一只猫");
        post(red, "13800000002", "跑步", "跑了三公里");
        send(new ZanEvent(red, posts(me).get(1).getDynamicId()));
        send(new AddAttentionEvent(me, red));
        storeUser(me, "13800000001", "小明");

        MainActivity main = feedTab();
        // The feed opens on tab 1, the newest list; tab 0 is the liked list and tab 2 the followed
        // list.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tablayout)).getSelectedTabPosition());
        View newest = row(feed(main, R.id.new_lv, 2), 0);
        assertEquals("小红", text(newest, R.id.nickname_tv));
        assertEquals("#跑步#", text(newest, R.id.type_name_tv));
        assertEquals("跑了三公里", text(newest, R.id.talk_tv));
        // The feed row shows the days count with the 天 suffix, while the detail test expects the
        // bare 1.
        assertEquals("1天", text(newest, R.id.ndays_tv));
        assertEquals("0", text(newest, R.id.zan_num_tv));
        assertEquals("0", text(newest, R.id.comment_num_tv));

        selectTab(main, 0);
        View liked = row(feed(main, R.id.hot_lv, 2), 0);
        // Gang's older post ranks first here because it has the only like.
        assertEquals("画了一只猫", text(liked, R.id.talk_tv));
        assertEquals("1", text(liked, R.id.zan_num_tv));

        selectTab(main, 2);
        assertEquals("跑了三公里", text(row(feed(main, R.id.attention_lv, 1), 0), R.id.talk_tv));
        // Switching away and back must not reload the lists into duplicates: after the looper
        // idles, the counts stay 2 and 1.
        selectTab(main, 0);
        selectTab(main, 2);
        waitFor(() -> true);
        assertEquals(2, ((ListView) main.findViewById(R.id.hot_lv)).getCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.attention_lv)).getCount());
    }

    @Test
    public void pullToRefreshReloadsAndScrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        // Ten posts fill the first page exactly; the later asserts show that a page holds 10.
        int me = register("13800000001", "小明");
        post(me, "13800000001", "跑步", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        storeUser(me, "13800000001", "小明");
        MainActivity main = feedTab();
        ListView list = feed(main, R.id.new_lv, 10);

        post(me, "13800000001", "读书", "11");
        NewFragment newFeed = fragment(main, NewFragment.class);
        // Pull to refresh reloads the first page, so post 11 comes in at the top and the oldest
        // post drops off, keeping 10 rows.
        newFeed.onRefresh();
        waitFor(() -> "11".equals(((DynamicModel) list.getItemAtPosition(0)).getTalk()));
        assertEquals(10, list.getCount());

        // Lays the list out so that row 9, the last one, is visible before the scroll-idle handler
        // runs.
        row(list, 9);
        // Port 1 makes the next-page request fail; the test waits for the spinner to stop, then
        // restores the real port.
        System.setProperty("http.proxyPort", "1");
        newFeed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.new_srflyt);
        waitFor(() -> !spinner.isRefreshing());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        row(list, 9);
        // Scrolling to the end again must retry the page that failed, bringing in the 11th row,
        // the oldest post with talk 1.
        newFeed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 11);
        assertEquals("1", text(row(list, 10), R.id.talk_tv));

        // The page after that is past the last post, and the screen reports this with a toast.
        newFeed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(main.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotAndFollowedFeedsAskAgainForANextPageThatFailed() throws Exception {
        // Eleven posts from a followed user give both the hot list and the followed list a full
        // first page plus one.
        int me = register("13800000001", "小明");
        int red = register("13800000002", "小红");
        post(red, "13800000002", "跑步", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        send(new AddAttentionEvent(me, red));
        storeUser(me, "13800000001", "小明");
        MainActivity main = feedTab();
        feed(main, R.id.new_lv, 10);
        for (int tab : new int[] {0, 2}) {
            selectTab(main, tab);
            ListView list = feed(main, tab == 0 ? R.id.hot_lv : R.id.attention_lv, 10);
            AbsListView.OnScrollListener feed = tab == 0 ? fragment(main, HotFragment.class) : fragment(main, AttentionFragment.class);
            row(list, 9);
            System.setProperty("http.proxyPort", "1");
            feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Nothing on screen marks the end of the failed request, so the test sleeps a second
            // and idles the looper before it restores the port.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            row(list, 9);
            // The retry after the failure must bring in the 11th post on each tab.
            feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> list.getCount() == 11);
        }
    }

    @Test
    public void cachedFirstPageShowsWithoutTheServer() throws Exception {
        int me = register("13800000001", "小明");
        post(me, "13800000001", "跑步", "跑了三公里");
        storeUser(me, "13800000001", "小明");
        // The first successful load leaves a copy of page one that the app can show while the
        // server is stopped.
        feed(feedTab(), R.id.new_lv, 1);

        server.stop();
        // A new main screen created after server.stop() still lists the post, so it came from that
        // stored copy.
        MainActivity again = feedTab();
        assertEquals("跑了三公里", text(row(feed(again, R.id.new_lv, 1), 0), R.id.talk_tv));
    }

    @Test
    public void likeAndUnlikeFromAFeedRowAndFromTheDetail() throws Exception {
        int me = register("13800000001", "小明");
        int red = register("13800000002", "小红");
        post(red, "13800000002", "跑步", "跑了三公里");
        int id = posts(me).get(0).getDynamicId();
        storeUser(me, "13800000001", "小明");

        MainActivity main = feedTab();
        View row = row(feed(main, R.id.new_lv, 1), 0);
        // The count changes as soon as the row is tapped, before any reply, so no wait is needed;
        // the server side is checked separately.
        row.findViewById(R.id.zan_lyt).performClick();
        assertEquals("1", text(row, R.id.zan_num_tv));
        // The like reaches the server and sends red a notification with this title.
        waitFor(() -> titles(red).contains("赞了你的动态"));
        assertEquals(me, detail(id, me).getZans().get(0).getUserId());

        // Tapping again removes the like at once on screen and, after the request, on the server.
        row.findViewById(R.id.zan_lyt).performClick();
        assertEquals("0", text(row, R.id.zan_num_tv));
        waitFor(() -> detail(id, me).getZans().isEmpty());

        row.findViewById(R.id.detail_tv).performClick();
        DynamicDetailActivity detail = open(main, DynamicDetailActivity.class);
        waitFor(() -> "跑了三公里".equals(text(detail, R.id.talk_tv)));
        // The detail lists the likers in this RecyclerView, whose item count follows each tap.
        RecyclerView likers = (RecyclerView) detail.findViewById(R.id.recyclerview);
        detail.findViewById(R.id.zan_ryt).performClick();
        waitFor(() -> likers.getAdapter().getItemCount() == 1);
        assertEquals("1", text(detail, R.id.zan_num_tv));
        detail.findViewById(R.id.zan_ryt).performClick();
        waitFor(() -> likers.getAdapter().getItemCount() == 0);
        assertEquals("0", text(detail, R.id.zan_num_tv));
        // Liking and then unliking in the detail leaves no like on the server.
        assertTrue(detail(id, me).getZans().isEmpty());
    }

    @Test
    public void detailShowsThePostAndFollowsTheAuthor() throws Exception {
        int me = register("13800000001", "小明");
        int red = register("13800000002", "小红");
        post(red, "13800000002", "跑步", "跑了三公里");
        int id = posts(me).get(0).getDynamicId();
        // Red likes her own post, so the detail has one liker before the viewer does anything.
        send(new ZanEvent(red, id));
        storeUser(me, "13800000001", "小明");

        MainActivity main = feedTab();
        // The comment area of a row opens the same detail screen as the detail link.
        row(feed(main, R.id.new_lv, 1), 0).findViewById(R.id.commentView_contaier).performClick();
        DynamicDetailActivity detail = open(main, DynamicDetailActivity.class);
        waitFor(() -> "小红".equals(text(detail, R.id.nickname_tv)));
        assertEquals("#跑步#", text(detail, R.id.type_name_tv));
        assertEquals("跑了三公里", text(detail, R.id.talk_tv));
        assertEquals("1", text(detail, R.id.ndays_tv));
        assertEquals("1", text(detail, R.id.zan_num_tv));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        detail.findViewById(R.id.attention_ryt).performClick();
        // The follow is polled on the server until it exists, and then red's notifications must
        // include it.
        waitFor(() -> send(new CheckAttentionEvent(me, red)).success);
        assertTrue(titles(red).contains("关注了你"));
        // A new detail for the same post shows the follow by turning its text colour to
        // colorPrimary; tapping it there unfollows.
        DynamicDetailActivity again = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        int following = main.getResources().getColor(R.color.colorPrimary);
        waitFor(() -> ((TextView) again.findViewById(R.id.attention_tv)).getCurrentTextColor() == following);
        again.findViewById(R.id.attention_ryt).performClick();
        waitFor(() -> !send(new CheckAttentionEvent(me, red)).success);

        // Taps on the avatar, the timeline row and the main image each start a screen; the
        // avatar's screen is also checked for the author passed as the user extra.
        detail.findViewById(R.id.icon_iv).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(red, ((User) home.getSerializableExtra("user")).getId());
        detail.findViewById(R.id.line_ryt).performClick();
        assertEquals(UserTaskLineActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.main_iv).performClick();
        assertEquals(ShowImageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentAndReplyShowInTheDetailOnReturn() throws Exception {
        // Red comments on me's post; then the stored user switches to me, who replies to red's
        // comment.
        int me = register("13800000001", "小明");
        int red = register("13800000002", "小红");
        post(me, "13800000001", "跑步", "跑了三公里");
        int id = posts(me).get(0).getDynamicId();
        storeUser(red, "13800000002", "小红");

        MainActivity main = feedTab();
        row(feed(main, R.id.new_lv, 1), 0).findViewById(R.id.detail_tv).performClick();
        DynamicDetailActivity detail = open(main, DynamicDetailActivity.class);
        waitFor(() -> "小明".equals(text(detail, R.id.nickname_tv)));
        detail.findViewById(R.id.comment_ryt).performClick();
        comment(detail, "加油");
        ListView comments = (ListView) detail.findViewById(R.id.listview);
        waitFor(() -> comments.getCount() == 1);
        // The count and the list update once the comment screen's result has been handed back.
        assertEquals("1", text(detail, R.id.comment_num_tv));
        assertEquals(main.getString(R.string.success_add_comment), ShadowToast.getTextOfLatestToast());

        storeUser(me, "13800000001", "小明");
        // Built with just the post id, which the detail reads from the id extra.
        DynamicDetailActivity mine = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 1);
        View first = row(list, 0);
        assertEquals("小红", text(first, R.id.comment_nickname_tv));
        // Tapping a comment row starts a reply aimed at that comment's author.
        first.findViewById(R.id.comment_ryt).performClick();
        CommentActivity reply = comment(mine, "谢谢");
        assertEquals("回复@小红", ((EditText) reply.findViewById(R.id.comment_et)).getHint().toString());
        waitFor(() -> list.getCount() == 2);
        assertTrue(titles(red).contains("回复了你的评论"));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            texts.add(text(row(list, i), R.id.comment_tv));
        }
        // The order of the two rows is not fixed, so the texts are compared as a set; the reply is
        // shown with its target as a prefix.
        assertTrue(texts.toString(), texts.contains("回复@小红谢谢"));
        assertTrue(texts.toString(), texts.contains("加油"));
    }

    /** Types the text on the comment screen the detail started, sends it and hands its result back. */
    private static CommentActivity comment(DynamicDetailActivity detail, String text) throws Exception {
        // The detail started the comment screen for a result, and the same intent is used both to
        // build the screen and to hand back its result.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.comment_et)).setText(text);
        screen.findViewById(R.id.finish_tv).performClick();
        waitFor(screen::isFinishing);
        // 100 is the code this test expects the screen to set once the comment has been sent.
        assertEquals(100, shadowOf(screen).getResultCode());
        shadowOf(detail).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        int me = register("13800000001", "小明");
        post(me, "13800000001", "跑步", "跑了三公里");
        int id = posts(me).get(0).getDynamicId();
        storeUser(me, "13800000001", "小明");
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("myfunId", id)).setup().get();
        ((EditText) screen.findViewById(R.id.comment_et)).setText("   ");
        // Spaces alone count as empty: after idling, the screen stays open and the server holds no
        // comment.
        screen.findViewById(R.id.finish_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(detail(id, me).getComments().isEmpty());
    }

    @Test
    public void longPressDeletesOwnPostAndReportsAnothers() throws Exception {
        int me = register("13800000001", "小明");
        int red = register("13800000002", "小红");
        post(red, "13800000002", "跑步", "小红的");
        post(me, "13800000001", "读书", "我的");
        // Posts are listed newest first, so index 1 is red's post, which was posted before me's.
        int redsPost = posts(me).get(1).getDynamicId();
        storeUser(me, "13800000001", "小明");

        MainActivity main = feedTab();
        ListView list = feed(main, R.id.new_lv, 2);
        // Row 0 is me's own post, whose menu offers only delete.
        longPressAndChoose(row(list, 0), "删除任务");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
        assertEquals(1, posts(me).size());

        // Now row 0 is red's post, whose menu offers only report, and the server records exactly
        // its id.
        longPressAndChoose(row(list, 0), "举报");
        waitFor(() -> "举报提交成功，我们将尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(redsPost), server.reportedIds());

        fragment(main, NewFragment.class).onRefresh();
        // Reporting does not hide the post: after a refresh it is still the only one listed.
        waitFor(() -> list.getCount() == 1 && "小红的".equals(((DynamicModel) list.getItemAtPosition(0)).getTalk()));
    }

    /** Long-presses a feed row and picks the only item of the menu it opens, checking its label. */
    private static void longPressAndChoose(View row, String item) {
        row.findViewById(R.id.line_layout_dynamic).performLongClick();
        // The menu is the latest AlertDialog, and it must hold exactly one item with this label.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, menu.getCount());
        assertEquals(item, menu.getItemAtPosition(0));
        menu.performItemClick(null, 0, 0);
    }

    @Test
    public void imageViewerShowsThePostsImageFromTheServer() throws Exception {
        int me = register("13800000001", "小明");
        post(me, "13800000001", "跑步", "跑了三公里");
        storeUser(me, "13800000001", "小明");

        MainActivity main = feedTab();
        row(feed(main, R.id.new_lv, 1), 0).findViewById(R.id.main_iv).performClick();
        ShowImageActivity viewer = open(main, ShowImageActivity.class);
        ImageView image = (ImageView) viewer.findViewById(R.id.iv);
        // Loading is asynchronous; a BitmapDrawable appears once the server's image has been
        // decoded.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Tapping the container closes the viewer.
        viewer.findViewById(R.id.ryt).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerLoadsAnImageWhoseFirstLoadFailed() throws Exception {
        int me = register("13800000001", "小明");
        post(me, "13800000001", "跑步", "跑了三公里");
        // The viewer is given the post's image path directly through the path extra.
        Intent intent = new Intent(app(), ShowImageActivity.class).putExtra("path", posts(me).get(0).getPath());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        ImageView failed = (ImageView) Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get().findViewById(R.id.iv);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The first viewer, opened while the port is broken, ends up with no image.
        assertNull(failed.getDrawable());
        System.setProperty("http.proxyPort", port);
        // A second viewer for the same path, opened after the port is restored, must load the
        // image, so the earlier failure is not remembered.
        ImageView image = (ImageView) Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get().findViewById(R.id.iv);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }
}
