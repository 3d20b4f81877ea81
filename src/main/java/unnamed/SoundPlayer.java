package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Two MIDI channels: music, which the frame loop times through countdown, looping and current,
 * and short sounds. Volume levels 0..5 map to 0..100; at level 0, or while disabled, nothing is
 * started.
 */
public final class SoundPlayer {

	SoundPlayer(ChickGameCanvas game) {
		this.game = game;
	}

	/**
	 * A track of lower priority than the current one waits until the current one has run its
	 * frames.
	 */
	final void playMusic(String name, int frames, boolean looping, int priority) {
		// Equal or higher priority replaces the current track; a lower one is dropped, not queued.
		if (current != null && priority < musicPriority) {
			return;
		}
		stop(false);
		current = name;
		countdown = frames;
		this.looping = looping;
		musicPriority = priority;
		music = start(name, looping ? -1 : 1);
	}

	final void playSound(String name, int priority) {
		// A lower-priority sound is refused only while the current one is still playing; a
		// finished one is always replaced.
		if (sound != null && sound.getState() == Player.STARTED && priority < soundPriority) {
			return;
		}
		stop(true);
		soundPriority = priority;
		sound = start(name, 1);
	}

	/**
	 * Stops the sound channel when sounds is set, else the music channel.
	 */
	final void stop(boolean sounds) {
		if (sounds) {
			close(sound);
			sound = null;
		} else {
			close(music);
			music = null;
			current = null;
		}
	}

	final void setVolume(int level) {
		// Levels 0..5 become 0..100 in steps of 20, the range VolumeControl takes.
		volume = level * 20;
		applyVolume(music);
		applyVolume(sound);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stop(false);
			stop(true);
		}
	}

	private Player start(String name, int loops) {
		if (!enabled || volume == 0) {
			return null;
		}
		try {
			InputStream input = game.getClass().getResourceAsStream("/" + name);
			Player player = Manager.createPlayer(input, "audio/midi");
			player.realize();
			player.prefetch();
			// -1 loops without end; 1 plays once.
			player.setLoopCount(loops);
			applyVolume(player);
			player.start();
			return player;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void applyVolume(Player player) {
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}

	private static void close(Player player) {
		if (player != null) {
			player.close();
		}
	}

	private ChickGameCanvas game;
	private Player music;
	private Player sound;
	private int musicPriority;
	private int soundPriority;
	private int volume;
	private boolean enabled = true;
	int countdown;
	boolean looping;
	String current;
}
