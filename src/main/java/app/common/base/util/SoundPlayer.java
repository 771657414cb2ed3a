/*
 * Plays one raw sound at a time through a single MediaPlayer and passes the end of each sound to
 * one listener. play() releases the previous player first, so isPlaying and release always refer
 * to the latest sound.
 */
package app.common.base.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound resource once. After release() the same player can play again.
 */
public class SoundPlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final Context context;
    private MediaPlayer mediaPlayer;
    private OnCompletionListener onCompletionListener;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void play(int rawRes) {
        release();
        mediaPlayer = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create gives null when the resource cannot be prepared. The field then stays
        // null, so isPlaying returns false and no completion is reported.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Called after play(); it takes effect for the sound that is playing.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes a second release() do nothing and makes isPlaying return
            // false until the next play().
            mediaPlayer = null;
        }
    }
}
