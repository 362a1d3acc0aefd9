/*
 * Plays local voice files through one shared MediaPlayer wrapper. Every method is synchronized,
 * and setDataSource always stops and releases the previous player before making a new one.
 */
package com.allarex.doulao.utils;

import android.media.MediaPlayer;

/**
 * 语音播放：同一时间只播放一个文件，播放新文件时停止当前的
 */
public class MyMediaPlayer {

    private static MyMediaPlayer myMediaPlayer = null;
    private MediaPlayer mediaPlayer;

    public static synchronized MyMediaPlayer getMyMediaPlayer() {
        if (myMediaPlayer == null) {
            myMediaPlayer = new MyMediaPlayer();
        }
        return myMediaPlayer;
    }

    /**
     * 播放本地语音文件
     */
    public synchronized void setDataSource(String path) {
        // Stopping first releases the old player, so two clips never play at once.
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare runs synchronously and blocks the calling thread until the file is ready.
            // Any failure is only logged, and the player is left in mediaPlayer for the next stop
            // to release.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException on a player that never finished preparing.
                // Catching it lets release run anyway.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
