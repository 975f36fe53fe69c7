/*
 * Base activity that hands messages from a Handler created in onCreate to the subclass's
 * handleMessage2, so background threads in subclasses can post UI updates through the sendMessage
 * overloads. The handler holds the activity only through a weak reference, so queued messages do
 * not keep a destroyed activity alive, and messages that arrive after it has been collected are
 * dropped without notice.
 */
package com.velmelix.petgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 将activity里面的Handler分出去
 */

public abstract class HandlerActivity extends Activity {

    private TheHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage2 runs there; any sendMessage call before this line throws
        // because handler is still null.
        handler = new TheHandler(this);
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void sendMessage(int what) {
        handler.obtainMessage(what).sendToTarget();
    }

    protected void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    protected void sendMessage(int what, int arg1, int arg2) {
        handler.obtainMessage(what, arg1, arg2).sendToTarget();
    }

    protected void sendMessage(int what, int arg1, int arg2, Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public abstract void handleMessage2(Message msg);

    /**
     * 使用static和weak reference
     */
    private static final class TheHandler extends Handler {

        private WeakReference<HandlerActivity> activityRef;

        public TheHandler(HandlerActivity activity) {
            if (activity != null) {
                activityRef = new WeakReference<HandlerActivity>(activity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef != null) {
                // get() returns null once the activity has been garbage collected, and the message
                // is then ignored.
                HandlerActivity act = activityRef.get();
                if (act != null) {
                    act.handleMessage2(msg);
                }
            }
        }
    }
}
