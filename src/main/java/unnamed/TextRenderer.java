package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the menus' text with the device font, anchored at its top-left corner.
 */
final class TextRenderer {

	static final void init(ChickGameCanvas game) {
		// The small plain system face, set again on each drawString call.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	static final void drawString(Graphics graphics, String text, int x, int y) {
		// A null font (before init, or after reset) is the device's default font.
		graphics.setFont(font);
		// Text is always black, so it reads only on light plates.
		graphics.setColor(0);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static final void reset() {
		font = null;
	}

	private static Font font;
}
