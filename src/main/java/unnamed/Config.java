package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import chicks.chicks_2;

/**
 * The start screen: asks whether to play with sound, then shows the game canvas and starts its
 * frame loop once. The thread handed in is not started, since start() schedules the loop itself.
 */
public final class Config extends Canvas {

	/**
	 * The thread is kept nowhere; start() on the game canvas runs the loop itself.
	 */
	public Config(chicks_2 midlet, ChickGameCanvas game, Thread thread, int yesKey, int noKey,
			int width, int height) {
		this.midlet = midlet;
		this.game = game;
		this.yesKey = yesKey;
		this.noKey = noKey;
		this.width = width;
		this.height = height;
		setFullScreenMode(true);
		midlet.display.setCurrent(this);
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		// -1 sets every colour bit, so the text is white on the black fill.
		graphics.setColor(-1);
		graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", width >> 1, height >> 1,
				Graphics.HCENTER | Graphics.BOTTOM);
		graphics.drawString("\u662f", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("\u5426", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	protected final void keyPressed(int keyCode) {
		// Only the first yes or no counts, so a second press can never start the game twice.
		if (answered || (keyCode != yesKey && keyCode != noKey)) {
			return;
		}
		answered = true;
		soundEnabled = keyCode == yesKey;
		midlet.display.setCurrent(game);
		game.start();
	}

	private chicks_2 midlet;
	private ChickGameCanvas game;
	private int yesKey;
	private int noKey;
	private int width;
	private int height;
	private boolean answered;

	/**
	 * Static, so the answer outlives this screen.
	 */
	static boolean soundEnabled;
}
