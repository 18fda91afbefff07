package ru.sc72.navtelecom;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound file from the app's assets once and releases the player when it completes.
 */
public class AudioPlayer {

    MediaPlayer player;

    public AudioPlayer(String assetName, Context context) {
        try {
            player = new MediaPlayer();
            AssetFileDescriptor afd = context.getAssets().openFd(assetName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception ex) {
            // A sound that cannot be played must not stop the SMS handling.
            Log.e(Singleton.TAG, "Cannot play " + assetName, ex);
            player.release();
        }
    }
}
