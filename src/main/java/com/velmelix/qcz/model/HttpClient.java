package com.velmelix.qcz.model;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.common.Constants;
import com.velmelix.qcz.model.httpevent.HttpEvent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one HttpEvent (its params, with its method, to BASE_URL + url, through xUtils' HttpUtils)
 * on a worker thread, fills the event's result fields from the reply and hands the event to the
 * handler on its thread as msg.obj, with msg.what = requestCode; exactly once per send, failures
 * included.
 */
public class HttpClient {

    private Handler handler;
    private HttpEvent event;

    /**
     * The context may be an application context; nothing here shows a dialog. A null handler
     * (a fragment before onViewCreated) means the request is sent but nothing is delivered.
     */
    public HttpClient(Context context, Handler handler, HttpEvent event) {
        // The context is not stored.
        this.handler = handler;
        this.event = event;
    }

    public void send() {
        // A new thread per send, so concurrent sends may complete in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
                if (handler != null) {
                    // what carries requestCode so one handler can tell events apart.
                    handler.obtainMessage(event.requestCode, event).sendToTarget();
                }
            }
        }).start();
    }

    private void request() {
        JSONObject json;
        try {
            // A missing url takes the same path as a network error, so the handler is still
            // notified.
            if (event.url == null) {
                throw new IOException("no url");
            }
            HttpRequest.HttpMethod method = event.method != null ? event.method : HttpRequest.HttpMethod.POST;
            json = new JSONObject(new HttpUtils(Constants.CON_OUT_TIME)
                    .sendSync(method, Constants.BASE_URL + event.url, event.params).readString());
        } catch (Exception e) {
            event.success = false;
            // toString() includes the exception class name as well as its message.
            event.responseMessage = e.toString();
            return;
        }
        // "flag" is the follow state, which the screens read as following.
        event.success = json.optBoolean("success", false);
        event.responseMessage = json.optString("msg", null);
        event.following = json.optBoolean("flag", false);
        // The parser runs on failures too (some replies carry data either way); a reply without
        // the keys it requires leaves the fields it has not reached. One parser at a time, since
        // some replace the local tables (TaskEvent).
        synchronized (HttpClient.class) {
            try {
                event.parseResponse(json);
            } catch (JSONException e) {
                // A parse error is only printed; success keeps the value read from the reply.
                e.printStackTrace();
            }
        }
    }
}
