/*
 * Plays one raw audio resource at a time through a single shared MediaPlayer, changing state only
 * under the class lock. play stops any current sound, asks for transient music focus, stores the
 * song id and optional callback, then creates and starts the player. stop abandons focus, releases
 * the player, resets the id to -1 and runs the callback once. It is reached directly, on
 * completion, or on any focus loss. The queries answer -1 unless the song asked about is the one
 * playing.
 */
package app.helpers;

import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.Nullable;

import app.log.Logger;
import de.norlania.state.app.NorlaniaApp;

public class AudioPlayer {
	
	/**
	 * Runs from stop once playback has ended for any reason.
	 */
	public static interface PlaybackCallback {
		void onDone();
	}
	
	/**
	 * Transient and duckable losses stop playback the same way as a permanent loss, and nothing
	 * resumes it later.
	 */
	private static AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch(focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS:
				stop();
			}
		}
	};
	
	private static MediaPlayer player;
	
	private static PlaybackCallback callback;
	
	private static int songId;
	
	private static void abandonFocus() {
		NorlaniaApp.getInstance().getAudioManager().abandonAudioFocus(focusListener);
	}
	
	private static boolean requestFocus() {
		int result = NorlaniaApp.getInstance().getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
	private synchronized static void notifyAndClearCallback() {
		if(callback != null) {
			callback.onDone();
			callback = null;
		}
	}
	
	public synchronized static int getDuration(int songId) {
		if(player != null && player.isPlaying() && AudioPlayer.songId == songId) return player.getDuration();
		else return -1;
	}
	
	public synchronized static int getPosition(int songId) {
		if(player != null && player.isPlaying() && AudioPlayer.songId == songId) return player.getCurrentPosition();
		else return -1;
	}
	
	public synchronized static int getPlayingSongId() {
		if(player != null && player.isPlaying()) return songId;
		else return -1;
	}
	
	public synchronized static void play(int songId, @Nullable PlaybackCallback callback) {
		stop();
		// If focus is refused, nothing plays and the new callback is never called.
		if(!requestFocus()) return;
		AudioPlayer.songId = songId;
		AudioPlayer.callback = callback;
		try {
			player = MediaPlayer.create(NorlaniaApp.getInstance().getApplicationContext(), songId);
			player.start();
			player.setVolume(1, 1);
			player.setLooping(false);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
		} catch(RuntimeException e) {
			Logger.getLogger().verbose(7, "AudioPlayer.playSong", "AudioPlayer crashed: "+e.getMessage());
		}
	}
	
	public synchronized static void stop() {
		abandonFocus();
		if(player != null) {
			if(player.isPlaying()) player.stop();
			player.release();
			player.setOnCompletionListener(null);
			player = null;
			songId = -1;
			notifyAndClearCallback();
		} else {
			// With no player, a pending callback is dropped without being called.
			callback = null;
		}
	}

}
