/*
 * A lazily made singleton. playAudio releases the previous player, switches audio to normal mode
 * with the speakerphone on, then builds, prepares and starts a new player synchronously. The
 * static field always points at the latest player, which mediaplayer hands to callers.
 */
package utils.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays voice clips and recordings through the loudspeaker with one shared MediaPlayer: a new
 * clip replaces the one playing.
 */
public class AudioUtils {
    private static AudioUtils instance;
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized AudioUtils newIntance() {
        if (instance == null) {
            instance = new AudioUtils();
        }
        return instance;
    }

    /** The player of the last clip. */
    public static MediaPlayer mediaplayer() {
        return mediaPlayer;
    }

    public void playAudio(Context context, String path) {
        // Releasing first stops any clip that is still playing, and an error from release is only
        // logged.
        MediaplayerRelease();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the source is ready. A bad path or format is
            // only logged, and the new player stays in mediaPlayer without starting.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.e("AudioUtils", "cannot play " + path + ": " + e);
        }
    }

    public void MediaplayerRelease() {
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            LogUtils.e("AudioUtils", "release: " + e);
        }
    }
}
