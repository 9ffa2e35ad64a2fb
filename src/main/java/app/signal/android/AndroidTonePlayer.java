/*
 * Plays short system tones on the notification stream, with each signal mapped to a ToneGenerator
 * tone and played through one blocking helper.
 */
package app.signal.android;

import android.media.AudioManager;
import android.media.ToneGenerator;

import app.log.Logger;

import app.signal.TonePlayer;

public final class AndroidTonePlayer implements TonePlayer {

    private void playTone(int signal) {
        // A fresh generator at volume 80 of 100 is created for each tone. The call blocks the
        // caller for about half a second before stopping and releasing it.
        ToneGenerator toneG = new ToneGenerator(
                AudioManager.STREAM_NOTIFICATION,
                80);
        try {
            toneG.startTone(signal);
            Thread.sleep(500);
            toneG.stopTone();
            toneG.release();
        } catch (RuntimeException x) {
            x.printStackTrace();
            Logger.getLogger().info(4,
                    "AndroidSignalPlayer.playTone", x.getMessage());
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
    }

    @Override
    public void playConfirmTone() {
        playTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    @Override
    public void playErrorTone() {
        playTone(ToneGenerator.TONE_PROP_PROMPT);
    }

    @Override
    public void playAlertTone() {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

}
