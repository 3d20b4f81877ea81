package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import chicks.chicks_2;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, once a JVM. The test steps the frames itself
 * (paint onto an offscreen image), so the MIDlet's own frame loop is stopped.
 */
final class Phone {

	static chicks_2 midlet;
	static ChickGameCanvas game;
	private static Graphics graphics;

	/** Starts the MIDlet (again), on an empty save when fresh is set, and answers the sound question. */
	static ChickGameCanvas start(boolean fresh) throws Exception {
		if (midlet == null) {
			// An in-memory record store and a 240 x 320 screen, the same size as the offscreen
			// image.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"--resizableDevice", "240", "320", "chicks.chicks_2" });
			midlet = (chicks_2) MIDletBridge.getCurrentMIDlet();
			while (midlet.display.getCurrent() == null) {
				Thread.sleep(20);
			}
			// Halts the MIDlet's own frame loop so only frames() advances the game.
			midlet.stopped = true;
			graphics = Image.createImage(240, 320).getGraphics();
		} else {
			if (fresh) {
				// The first launch already starts on an empty in-memory store.
				RecordStore.deleteRecordStore("/chicks.sav");
			}
			// A new launch: a fresh MIDlet has not started yet.
			Field started = chicks_2.class.getDeclaredField("started");
			started.setAccessible(true);
			started.setBoolean(midlet, false);
			midlet.startApp();
		}
		game = chicks_2.game;
		Config config = null;
		// Waits until the sound question is both created and shown.
		while (config == null || midlet.display.getCurrent() != config) {
			Thread.sleep(10);
			if (midlet.display.getCurrent() instanceof Config) {
				config = (Config) midlet.display.getCurrent();
			}
		}
		// -7 answers the sound question; the menu tests expect sound off afterward.
		config.keyPressed(-7);
		while (midlet.display.getCurrent() != game) {
			Thread.sleep(10);
		}
		// The host paints the newly shown canvas once on its own thread: wait for that paint.
		final boolean[] idle = new boolean[1];
		game.serviceRepaints();
		midlet.display.callSerially(new Runnable() {
			public void run() {
				idle[0] = true;
			}
		});
		while (!idle[0]) {
			Thread.sleep(10);
		}
		// A first frame so the canvas state is set up before any key.
		frames(1);
		return game;
	}

	/** From the start to the main menu: the title, then any key. */
	static ChickGameCanvas mainMenu(boolean fresh) throws Exception {
		start(fresh);
		keys(KEY_NUM5);
		return game;
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			game.paint(graphics);
		}
	}

	/** Presses each key, with a frame after it. */
	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			game.keyPressed(codes[i]);
			frames(1);
		}
	}

	/** Frames until the stage's result shows (up to limit), pressing the right keys. */
	static void playToEnd(int limit) {
		play(limit, true);
	}

	/**
	 * Frames until the stage's result shows (up to limit); when well is set, the right key is
	 * pressed as the pig comes near each object.
	 */
	static void play(int limit, boolean well) {
		// Stops when the stage is gone, its result (1002) shows, or the limit of frames is used
		// up.
		while (game.stage != null && game.stage.state != 1002 && limit-- > 0) {
			GameWorld stage = game.stage;
			if (well && stage.state == 1001 && stage.nextCol >= 0 && stage.jumpPos < 0
					&& stage.columnStates[stage.nextCol] == 1
					&& Math.abs(stage.pigX - GameWorld.columnX(stage.nextCol)) < 70) {
				game.keyPressed(KEY_NUM2 + 3 * stage.rightKey(stage.nextCol));
			}
			frames(1);
		}
	}

	static byte[] bytes(String name) throws Exception {
		return (byte[]) value(name);
	}

	static int field(String name) throws Exception {
		Object value = value(name);
		// Booleans come back as 1 or 0, so they compare like numbers.
		return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0)
				: ((Number) value).intValue();
	}

	/** A private field of the live canvas. */
	private static Object value(String name) throws Exception {
		Field field = ChickGameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game);
	}
}
