/*
 * Static helpers for SoundPool creation, loading, playback, stopping and release. Each call
 * catches any Throwable, so a failed load or play returns -1 instead of throwing. A pool comes
 * from createSoundPool, sound ids from loadSound feed playSound, the stream ids it returns feed
 * stopSound, and releaseSoundPool ends the pool's use.
 */
package com.velmelix.petgame.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class AudioUtil {

    private AudioUtil() {
    }

    public static SoundPool createSoundPool() {
        // Below API 21 the old constructor is used, with 3 streams on the system stream and
        // quality 5; from 21 the builder applies the same 3-stream limit.
        if (Build.VERSION.SDK_INT < 21) {
            return new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
        } else {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(3);
            return builder.build();
        }
    }

    public static int loadSound(SoundPool pool, Context context, int resId) {
        int soundId = -1;
        try {
            soundId = pool.load(context, resId, 1);
        } catch (Throwable t) {
        }
        return soundId;
    }

    public static void releaseSoundPool(SoundPool pool) {
        if (pool != null) {
            try {
                pool.release();
            } catch (Throwable t) {
            }
        }
    }

    public static int playSound(SoundPool pool, int soundId) {
        return playSound(pool, soundId, 0, 1f);
    }

    public static int playSound(SoundPool pool, int soundId, int loop) {
        return playSound(pool, soundId, loop, 1f);
    }

    /**
     * Plays at priority 0 and rate 1f with equal left and right volume; a null pool returns -1.
     */
    public static int playSound(SoundPool pool, int soundId, int loop, float volume) {
        if (pool != null)
            try {
                return pool.play(soundId, volume, volume, 0, loop, 1f);
            } catch (Throwable t) {
            }
        return -1;
    }

    public static void stopSound(SoundPool pool, int streamId) {
        if (pool != null) {
            try {
                pool.stop(streamId);
            } catch (Throwable t) {
            }
        }
    }
}
