/*
 * Gives notification feedback from the "Config" preferences: the default notification sound when
 * "voice" is on and a vibration when "shake" is on, both on by default. clarino plays a separate
 * bundled sound through its own MediaPlayer.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.allarex.doulao.R;

public class VoiceShake {

    private SharedPreferences preferences;
    private Context context;
    private boolean voicep;
    private boolean shakep;

    public VoiceShake(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("Config", 0);
    }

    public void voiceshake() {
        // The flags are read again on every call, so a changed setting applies to the next
        // notification.
        voicep = preferences.getBoolean("voice", true);
        shakep = preferences.getBoolean("shake", true);

        if (!voicep & !shakep) {
            // 声音和振动都关闭时不提示
        } else if (!voicep & shakep) {
            shake();
        } else if (voicep & !shakep) {
            voice();
        } else if (voicep & shakep) {
            voice();
            shake();
        }
    }

    private void shake() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 300 ms; on Android this needs the VIBRATE permission.
        vibrator.vibrate(300);
    }

    private void voice() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }

    /**
     * 悬浮窗提示音
     */
    public void clarino() {
        // Creates a new player on every call and releases it when playback completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.clarino);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing the player on completion frees it, since no reference to it is kept.
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
