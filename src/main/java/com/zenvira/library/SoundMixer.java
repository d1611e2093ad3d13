/*
 * Plays named sounds through Android MediaPlayer instances, one per name, kept in a map and
 * created lazily by setupSound when playSound finds none. A name resolves first to a bundled asset
 * under sounds/, then to an http or https URL that is prepared asynchronously with optional
 * User-Agent and Referer headers, and otherwise to a file in the external media directory (a file
 * path before Lollipop). playSound toggles between start and pause on the UI thread, and each
 * SoundPlayer tracks its position with wall-clock timing instead of asking the MediaPlayer.
 * Completion only sets a flag; the player is released later by cleanup, which playSound, seekSound
 * and getPlayerState call first.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class SoundMixer {

	private static String TAG = "SoundMixer";

	/**
	 * An empty user agent means URL sources are set without custom headers; the referer is only
	 * sent when a user agent is also set.
	 */
	private static String userAgent = "";
	private static String referer = "";
	
	/**
	 * Suffixes are matched case-sensitively with endsWith, so a file named "A.MP3" is not listed.
	 */
	private static String[] supportedExtensions = { ".mp3", ".wav", ".3gp", ".flac", ".ogg", ".mp4", ".m4a", ".aac" };
	
	private Activity activity;
	/**
	 * Keyed by the exact name given to setupSound or playSound, which may be an asset name, a URL
	 * or a file name.
	 */
	private Map<String, SoundPlayer> players;
	private static class SoundPlayer {
		String name;
		int state;	// 0 = Stopped, 1 = Playing, 2 = Paused, 3 = Error, 4 = Preparing
		MediaPlayer player;
		long duration;
		/**
		 * Wall-clock milliseconds when the current playing span began, or 0 when the clock is
		 * stopped; elapsed holds milliseconds from earlier spans or a seek target.
		 */
		long startTime;
		long elapsed;
		/**
		 * Set by the completion listener; cleanup checks it before releasing the player.
		 */
		boolean completed;
		boolean preparing;
		
		SoundPlayer() {
			state = 0;
			player = null;
			duration = 0;
			startTime = 0;
			elapsed = 0;
			completed = false;
			preparing = false;
		}
		
		/**
		 * Releases a finished MediaPlayer and resets the entry to state 0, so the next playSound
		 * builds a fresh player and starts from zero.
		 */
		synchronized void cleanup() {
			if(completed && player != null) {
				// Only release the player once the tracked position reaches the duration.
				if(getPosition() >= duration) {
					Logger.logDebug(TAG, "SoundPlayer::cleanup " + name);
					player.release();
					player = null;
					
					state = 0;
					resetTiming();
					completed = false;
					preparing = false;
				}
			}
		}
		
		/**
		 * While the clock runs, position is elapsed plus time since start; e.g. elapsed 2000 with
		 * a start 1500 ms ago gives 3500.
		 */
		synchronized long getPosition() {
			if(startTime == 0) {
				return elapsed;
			}
			long now = System.currentTimeMillis();
			return elapsed + (now-startTime);
		}

		/**
		 * Folds the running span into elapsed and stops the clock, so getPosition stays frozen
		 * while paused.
		 */
		synchronized void accumulateElapsed() {
			if(startTime == 0) return;
			long now = System.currentTimeMillis();
			elapsed += (now - startTime);
			startTime = 0;
		}

		synchronized void resetTiming() {
			startTime = 0;
			elapsed = 0;
		}
		
		/**
		 * The guard keeps an earlier start time if called twice, so no time already played is
		 * lost.
		 */
		synchronized void startTiming() {
			if(startTime > 0) return;
			startTime = System.currentTimeMillis();
		}
	}

	public SoundMixer(Activity activity) {
		this.players = new HashMap<String, SoundPlayer>();
		this.activity = activity;
	}
	
	/**
	 * Returns null when the asset is missing; the exception is swallowed so setupSound can fall
	 * back to a URL or file.
	 */
	private AssetFileDescriptor openAssetFd(String name) {
		try {
			return activity.getAssets().openFd("sounds/" + name);
		}
		catch(Exception e) {
		}
		return null;
	}
	
	/**
	 * Returns null for an empty name, an unavailable media directory or a file that is not there.
	 */
	private Uri getSoundUri(String filename) {
		if(filename == null || filename.length() == 0) return null;
		DocumentFile dir = ExternalMediaHelper.getExternalMediaDir(activity);
		if(dir == null) return null;
		DocumentFile file = dir.findFile(filename);
		if (file == null) return null;
		return file.getUri();
	}
	
	/**
	 * Creates the SoundEffects directory if needed and returns matching files as comma-separated
	 * absolute paths, whereas the Lollipop branch of getSoundList returns bare names.
	 */
	private String getSoundsFromExternalStorage() {
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "SoundEffects" +  File.separatorChar;
		new File(dirPath).mkdirs();

		Logger.logDebug(TAG, "Java::getSounds external directory: " + dirPath);
		File dir = new File(dirPath);

		if (dir.isDirectory() == false) {
			return "";
		}

		FilenameFilter soundFilter = new FilenameFilter() {
			public boolean accept(File file, String name) {
				for (int index = 0; index < supportedExtensions.length; ++index) {
					if (name.endsWith(supportedExtensions[index]))
						return true;
				}
				return false;
			}
		};

		String[] files = dir.list(soundFilter);
		StringBuilder sb = new StringBuilder();

		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				Logger.logDebug(TAG, "Java::getSounds found: " + files[i]);
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(dirPath);
				sb.append(files[i]);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns a comma-separated list such as "a.mp3,b.wav", or an empty string when nothing
	 * matches.
	 */
	public synchronized String getSoundList() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DocumentFile dir = ExternalMediaHelper.getExternalMediaDir(activity);
			
			if (dir == null || dir.isDirectory() == false) return "";
			
			DocumentFile[] files = dir.listFiles();
			if (files == null || files.length == 0) return "";

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < files.length; ++i) {
				String name = files[i].getName();
				if(name == null || name.length() == 0) continue;
				boolean valid = false;
				for(int extPos = 0; extPos < supportedExtensions.length; ++extPos) {
					if(name.endsWith(supportedExtensions[extPos])) {
						valid = true;
						break;
					}
				}
				if(valid) {
					Logger.logDebug(TAG, "Java::getSounds found: " + name);
					if(sb.length() > 0) {
						sb.append(",");
					}
					sb.append(name);
				}
			}
			
			return sb.toString();
		}
		else {
			return getSoundsFromExternalStorage();
		}
	}
	
	public static synchronized void setUserAgent(String userAgent) {
		Logger.logDebug(TAG, "Java::setUserAgent " + userAgent);
		SoundMixer.userAgent = userAgent;
	}

	public static synchronized void setReferer(String referer) {
		Logger.logDebug(TAG, "Java::setReferer " + referer);
		SoundMixer.referer = referer;
	}

	/**
	 * Creates the map entry if needed, then a MediaPlayer only if the entry has none, so repeated
	 * calls leave a working player untouched. On any failure the entry stays with a null player
	 * and state 3.
	 */
	public synchronized void setupSound(final String soundName) {
		SoundPlayer player = players.get(soundName);
		if(player == null) {
			Logger.logDebug(TAG, "Java::setupSound " + soundName + " with new sound player");
			player = new SoundPlayer();
			player.name = soundName;
			players.put(soundName, player);
		}
		
		if(player.player == null) {
			Logger.logDebug(TAG, "Java::setupSound " + soundName + " with new media player");
			try {
				player.player = new MediaPlayer();
				
				AssetFileDescriptor afd = openAssetFd(soundName);
				// Asset and file sources are prepared synchronously; only URL sources take the
				// async path.
				boolean inline = false;
				if(afd != null) {
					player.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					inline = true;
				}
				else if(soundName.contains("http:") || soundName.contains("https:")) {
					if(userAgent.length() == 0) {
						Logger.logDebug(TAG, "Java::setupSound setDataSource with no custom user agent");
						player.player.setDataSource(soundName);
					}
					else {
						Logger.logDebug(TAG, "Java::setupSound setDataSource with agent: " + userAgent);
						Map<String, String> headers = new HashMap<String, String>();

						headers.put("User-Agent", userAgent);
						headers.put("X-App", userAgent);
						if(referer.length()>0) {
							headers.put("Referer", referer);
						}
						player.player.setDataSource(activity, Uri.parse(soundName), headers);
					}
				}
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						Uri uri = getSoundUri(soundName);
						player.player.setDataSource(activity, uri);
					}
					else {
						FileInputStream fis = new FileInputStream(soundName);
						player.player.setDataSource(fis.getFD());
						fis.close();
					}
					inline = true;
				}
				
				player.player.setLooping(false);
				
				// Synchronous prepare gives the duration at once; the async path leaves duration 0
				// and state 4 until onPrepared sets the duration and state 0.
				if(inline) {
					Logger.logDebug(TAG, "Java::setupSound Local playback preparing audio now");
					player.player.prepare();
					player.duration = player.player.getDuration();
				}
				else {
					player.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							Logger.logDebug(TAG, "Java::setupSound async finished prepare");
							// The entry is looked up again because stopSound may have removed it
							// before preparation finished.
							SoundPlayer player = players.get(soundName);
							if(player != null) {
								player.duration = player.player.getDuration();
								player.state = 0;
								player.preparing = false;
							}
						}
					});
					Logger.logDebug(TAG, "Java::setupSound Network playback preparing audio async");
					player.preparing = true;
					player.state = 4;
					player.player.prepareAsync();
				}
				// A new player starts with its tracked position at zero.
				player.resetTiming();
			}
			catch(Exception e) {
				Logger.logError(TAG, "Java::Exception during setup of sound " + e.getMessage());
				if(player.player != null) {
					player.player.release();
					player.player = null;
				}
				player.state = 3;
			}
		}
	}

	/**
	 * Each call toggles playback: the first starts, the next pauses, the next resumes. While an
	 * async prepare is pending it returns without playing, so the caller must call again later.
	 */
	public synchronized void playSound(final String soundName) {
		Logger.logDebug(TAG, "Java::playSound " + soundName);
		SoundPlayer player = players.get(soundName);
		
		if(player != null) {
			player.cleanup();
		}
		
		if(player == null || player.player == null) {
			setupSound(soundName);
			player = players.get(soundName);
		}
		
		if(player != null && player.player != null) {
			if(player.preparing == true) {
				Logger.logWarning(TAG, "Java::playSound waiting for async prepare to complete");
				return;
			}
			
			// Setting state 1 here lets getPlayerState report playing before the UI-thread
			// runnable runs.
			if(player.state == 0) {
				player.state = 1;
			}
			
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					SoundPlayer player = players.get(soundName);
					// A sound stopped before this ran has nothing left to play.
					if(player == null || player.player == null) return;
					try {
						// The listener only flags completion; release is deferred to cleanup so
						// the tracked position can reach the duration first.
						player.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								Logger.logDebug(TAG, "Java::playSound finished: " + soundName);
								SoundPlayer player = players.get(soundName);
								if(player != null) {
									player.completed = true;
								}
							}
						});
						if(player.player.isPlaying()) {
							Logger.logDebug(TAG, "Java::playSound pause sound: " + soundName);
							player.player.pause();
							player.state = 2;
							player.accumulateElapsed();
						}
						else {
							Logger.logDebug(TAG, "Java::playSound start sound: " + soundName);
							player.player.start();
							player.state = 1;
							player.startTiming();
						}
						Logger.logDebug(TAG, "Java::playsound media state: " + player.player.isPlaying() + " player state: " + player.state);
					}
					catch(Exception e) {
						Logger.logError(TAG, "Java::Exception playing sound " + e.getMessage());
						Toast.makeText(activity, "Error playing sound", Toast.LENGTH_LONG).show();
						if(player != null) {
							if(player.player != null) {
								player.player.release();
								player.player = null;
							}
							player.state = 3;
						}
					}
				}
			});
		}
		else {
			Logger.logError(TAG, "Java::playSound failed to setup sound player");
		}
	}

	/**
	 * Seeks and restarts tracking from the target; e.g. 1.5 seconds stores 1500 ms in elapsed, and
	 * the clock restarts only if the player is currently playing.
	 */
	public synchronized void seekSound(String soundName, float seconds) {
		SoundPlayer player = players.get(soundName);
		if(player == null) return;
		
		player.cleanup();
		if(player.player == null) return;

		player.resetTiming();
		// The cast truncates fractions of a millisecond.
		int msTime = (int)(seconds*1000.0f);
		player.elapsed = msTime;
		player.player.seekTo(msTime);
		
		if(player.player.isPlaying()) {
			player.startTiming();
		}
	}
	
	/**
	 * Removing the entry means the next playSound rebuilds from scratch, and getDuration returns 0
	 * until then.
	 */
	public synchronized void stopSound(String soundName) {
		SoundPlayer player = players.get(soundName);
		if(player == null) return;

		if(player.player == null) return;
		
		try {
			Logger.logDebug(TAG, "Java::stopSound " + player.name);
			player.player.stop();
			player.player.release();
			player.player = null;
		}
		catch(Exception e) {
		    Logger.logError(TAG, "SoundMixer::stopSound, failed to stop sound.");
		    player.player.release();
		}
		players.remove(soundName);
	}
	
	public synchronized void stopSounds() {
		Logger.logDebug(TAG, "Java::stopSounds");
		// Every player is stopped and released before the map is cleared.
		for(Map.Entry<String, SoundPlayer> entry : players.entrySet()) {
			SoundPlayer player = entry.getValue();
			if(player.player != null) {
				try {
					Logger.logDebug(TAG, "Java::stopSound " + player.name);
					player.player.stop();
					player.player.release();
				}
				catch(Exception e) {
					player.player.release();
				}
				player.player = null;
			}
		}
		players.clear();
	}
	
	/**
	 * Returns seconds; 0 for an unknown name or before an async prepare has finished.
	 */
	public synchronized float getDuration(String soundName) {
		SoundPlayer player = players.get(soundName);
		if (player == null) return 0.0f;
		return player.duration / 1000.0f;
	}
	
	/**
	 * The tracked position is clamped to the range 0 to duration, so a clock running past the end
	 * reports the duration; e.g. 3200 ms with duration 3000 gives 3.0.
	 */
	public synchronized float getPlayPosition(String soundName) {
		SoundPlayer player = players.get(soundName);
		if(player == null || player.player == null) return 0.0f;
		
		float position = player.getPosition();
		if(position < 0) position = 0;
		if(position > player.duration) position = player.duration;
		return position / 1000.0f;
	}
	
	/**
	 * Asks each MediaPlayer directly rather than using the tracked state.
	 */
	public synchronized boolean areSoundsPlaying() {
		Logger.logDebug(TAG, "Java::areSoundsPlaying");
		for(Map.Entry<String, SoundPlayer> entry : players.entrySet()) {
			SoundPlayer player = entry.getValue();
			if(player.player != null && player.player.isPlaying()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unknown names return 0, the Stopped code; cleanup runs first so a finished sound reads 0
	 * instead of 1.
	 */
	public synchronized int getPlayerState(String soundName) {
		SoundPlayer player = players.get(soundName);
		if(player == null) return 0;
		player.cleanup();
		return player.state;
	}
}
