/*
 * Drives the menu screens through Phone, which runs one shared MIDlet per JVM, delivers each key
 * with one painted frame after it and reads private canvas fields such as menuState by reflection.
 * Each test starts from start(true) or mainMenu(true), so a save left by an earlier test is
 * deleted before the relaunch, and checks fields after short key sequences rather than anything
 * drawn.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import chicks.chicks_2;

public class MenuTest {

	@Test
	public void theSoundQuestionLeadsToTheTitleAndAnyKeyToTheMainMenu() throws Exception {
		// start answers the sound question with -7, which leaves sound off and volume at 0;
		// screenState 3 is what shows before the first key.
		ChickGameCanvas game = Phone.start(true);
		assertFalse(Config.soundEnabled);
		assertEquals(0, game.volumeLevel);
		assertEquals(3, Phone.field("screenState"));
		Phone.keys(KEY_STAR);
		assertEquals(0, Phone.field("screenState"));
		assertEquals(10, Phone.field("menuState"));
	}

	@Test
	public void aResumeAfterAPauseKeepsTheRunningGame() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		// KEY_NUM1 reaches menuState 11, and the pause and restart must keep that same canvas
		// instance on the display.
		Phone.keys(KEY_NUM1);
		Phone.midlet.pauseApp();
		Phone.midlet.startApp();
		assertSame(game, chicks_2.game);
		assertSame(game, Phone.midlet.display.getCurrent());
		assertEquals(11, Phone.field("menuState"));
	}

	@Test
	public void everyMainMenuEntryOpensItsScreen() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		Phone.keys(KEY_NUM1);
		assertEquals(11, Phone.field("menuState"));
		Phone.keys(-7, KEY_NUM2);
		assertEquals(10, Phone.field("menuState"));
		assertEquals(1, Phone.field("helpPending"));
		Phone.keys(-7);
		assertEquals(0, Phone.field("helpPending"));
		// After the explain moves both page and cursor are 1; the four -4 presses then bring
		// subCursor back to 0.
		Phone.keys(KEY_NUM3, -2, -5);
		assertEquals(1, game.explainPage);
		assertEquals(1, game.explainCursor);
		Phone.keys(-4, -4, -4, -4);
		assertEquals(0, Phone.field("subCursor"));
		Phone.keys(-8, -8, KEY_NUM5);
		assertEquals(14, Phone.field("menuState"));
		// KEY_NUM6 only asks first: -7 clears confirmExit, while KEY_NUM6 followed by -6 sets
		// exitPending.
		Phone.keys(-8, KEY_NUM6);
		assertTrue(game.confirmExit);
		Phone.keys(-7);
		assertFalse(game.confirmExit);
		Phone.keys(KEY_NUM6, -6);
		assertEquals(1, Phone.field("exitPending"));
	}

	@Test
	public void optionsSetVolumeAndSpeedAndTheResetAsksFirst() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.points = 500;
		// KEY_NUM4 opens the options, where -4, -4, -2, -3 leaves volume and speed both at 2; the
		// points stay at 500 until the reset is confirmed with -5 then KEY_NUM1, and the reset
		// leaves speedLevel at 2.
		Phone.keys(KEY_NUM4, -4, -4, -2, -3);
		assertEquals(2, game.volumeLevel);
		assertEquals(2, game.speedLevel);
		Phone.keys(-2, -5, -8);
		assertEquals(500, game.points);
		Phone.keys(-5, KEY_NUM1);
		assertEquals(0, game.points);
		assertEquals(2, game.speedLevel);
		Phone.keys(-8);
		assertEquals(10, Phone.field("menuState"));
	}

	@Test
	public void worldMapMovesStayInsideTheOpenWorlds() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		Phone.keys(KEY_NUM1, -5);
		assertEquals(20, Phone.field("menuState"));
		Phone.keys(-4);
		assertEquals(0, game.selectedWorld);
		game.newestWorld = 4;
		Phone.keys(-4, -4, -2, -3, -3);
		assertEquals(4, game.selectedWorld);
		Phone.keys(-4, -4, -1);
		assertEquals(2, game.selectedWorld);
		Phone.keys(-5);
		assertEquals(21, Phone.field("menuState"));
	}

	@Test
	public void levelSelectSkipsClosedSlotsAndTheHiddenStageAsksToPay() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.newestStage = 2;
		// With newestStage 2 the cursor lands on 11 and then on 2, never on slots 3 to 10; the
		// payment later takes 800 of the 900 points.
		Phone.keys(KEY_NUM1, -5, -5, -4, -4, -4);
		assertEquals(11, game.stageCursor);
		Phone.keys(-3);
		assertEquals(2, game.stageCursor);
		Phone.keys(-4, -5);
		assertEquals(2001, game.popupState);
		Phone.keys(-5);
		assertEquals(2003, game.popupState);
		Phone.keys(-5);
		game.points = 900;
		Phone.keys(-5, -5);
		assertEquals(100, game.points);
		assertEquals(1, game.stage.world * 12 + game.stage.slot == 11 ? 1 : 0);
	}
}
