package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.petgame.PetNamingActivity;
import com.velmelix.qcz.activity.AttentionActivity;
import com.velmelix.qcz.activity.FansActivity;
import com.velmelix.qcz.activity.MainActivity;
import com.velmelix.qcz.activity.UserTaskLineActivity;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.AddAttentionEvent;
import com.velmelix.qcz.model.httpevent.AddRecordEvent;
import com.velmelix.qcz.model.httpevent.AddTaskEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.RegEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTest {

    /** Sends one request with the app's own HttpClient and waits for its reply. */
    private static <T extends HttpEvent> T send(T event) throws Exception {
        List<Object> replies = new ArrayList<Object>();
        new HttpClient(app(), new Handler(Looper.getMainLooper(), m -> replies.add(m.obj)), event).send();
        waitFor(() -> !replies.isEmpty());
        return event;
    }

    private static File jpeg(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int register(String phone, String nickname) throws Exception {
        return send(new RegEvent(phone, "pw123456", jpeg(phone + ".jpg", 0xff3366cc), nickname, 1, "2012-05-01")).userId;
    }

    /** Adds a task for the user and checks in once with an image; returns the task. */
    private static TaskModel checkIn(int userId, String phone, String taskName) throws Exception {
        send(new AddTaskEvent(phone, -1, taskName, "8:00", 0, ""));
        TaskModel task = send(new TaskEvent(phone)).tasks.get(0);
        send(new AddRecordEvent(0, "今天完成", task.getTypeid(), task.getTaskId(), userId, jpeg("rec.jpg", 0xff33aa55), null));
        return task;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Class<?> started(Activity a) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void mineTabShowsProfileCountsTasksAndImages() throws Exception {
        int me = register("13800000001", "小明");
        int b = register("13800000002", "小红");
        int c = register("13800000003", "小刚");
        storeUser(me, "13800000001", "小明");
        send(new AddAttentionEvent(b, me));
        send(new AddAttentionEvent(c, me));
        send(new AddAttentionEvent(me, b));
        TaskModel task = checkIn(me, "13800000001", "跑步");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_ryt).performClick();
        ListView tasks = main.findViewById(R.id.mine_listview);
        RecyclerView images = main.findViewById(R.id.recyclerview);
        waitFor(() -> text(main, R.id.fans_num_tv).equals("2") && text(main, R.id.attention_num_tv).equals("1")
                && text(main, R.id.score_tv).equals("1") && tasks.getCount() == 1 && images.getChildCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fyt).getVisibility());
        assertEquals("小明", text(main, R.id.user_nickname_tv));
        assertEquals("9岁   男孩".replace("9", String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2012)),
                text(main, R.id.age_gender_tv));

        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        Intent line = shadowOf(main).getNextStartedActivity();
        assertEquals(UserTaskLineActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(task.getTaskId(), line.getIntExtra("myFunId", 0));
        images.getChildAt(0).findViewById(R.id.iv).performClick();
        assertEquals(UserTaskLineActivity.class, started(main));
        main.findViewById(R.id.fans_lyt).performClick();
        assertEquals(FansActivity.class, started(main));
        main.findViewById(R.id.attention_lyt).performClick();
        assertEquals(AttentionActivity.class, started(main));
        main.findViewById(R.id.pet_game).performClick();
        assertEquals(PetNamingActivity.class, started(main));
    }
}
