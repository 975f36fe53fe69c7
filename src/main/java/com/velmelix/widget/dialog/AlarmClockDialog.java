/*
 * Reminder activity that shows a habit name and a remark from intent extras and rings the default
 * alarm sound until it is destroyed. onCreate fills the views, wires the go-do-it button and calls
 * playAlarm. onDestroy calls stopAlarm, which stops and releases the player.
 */
package com.velmelix.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.velmelix.R;

public class AlarmClockDialog extends Activity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_alarmclock_dialog);
        getWindow().setBackgroundDrawable(null);

        TextView habitNameText = (TextView)findViewById(R.id.habit_name);
        habitNameText.setText(getIntent().getStringExtra("extra_habit_name"));

        TextView remarkText = (TextView)findViewById(R.id.remark);
        remarkText.setText(getIntent().getStringExtra("extra_remark"));

        findViewById(R.id.btn_gotodoit).setOnClickListener(new GoToDoItListener(this));

        playAlarm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAlarm();
    }

    private void playAlarm() {

        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(this, alert);
            final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // At zero alarm volume the player is given its source but never prepared or started,
            // so no sound plays; stopAlarm still releases it.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // A missing or unplayable ringtone is only logged, and the dialog still shows without
            // sound.
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null after release makes repeat calls do nothing.
     */
    final void stopAlarm() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
