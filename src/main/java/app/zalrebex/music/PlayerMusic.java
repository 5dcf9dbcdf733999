/*
 * Wraps one MediaPlayer that streams a single URL at a time. play releases any earlier player,
 * prepares the new one off the UI thread and starts it once prepared, and stop releases it. A
 * non-null player is the whole playing state.
 */
package app.zalrebex.music;

import android.media.MediaPlayer;

/**
 * 播放一首网络歌曲
 */
public class PlayerMusic {
	private MediaPlayer mediaPlayer;

	/** 准备好后开始播放，不阻塞界面 */
	public void play(String url) throws Exception {
		// Releasing first means a second play switches songs instead of overlapping them.
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(url);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mediaPlayer.prepareAsync();
	}

	/** 已开始播放（含准备中），直到 stop */
	public boolean isPlaying() {
		// True from play until stop, including while still preparing and after the track has
		// ended.
		return mediaPlayer != null;
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
