/*
 * Plays whole stages to their result and checks which slot or world opens next, plus the in-game
 * menu. enter sets newestWorld and newestStage so the wanted slot is open, reaches level select
 * with KEY_NUM1, -5, -5, then overwrites stageCursor before the final -5 so no cursor moves are
 * needed.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {

	/** From the main menu into the newest world's slot, and one frame to load. */
	static ChickGameCanvas enter(int world, int slot) throws Exception {
		return enter(world, slot, slot);
	}

	/**
	 * newestStage may exceed slot, which lets a test replay a slot that is already passed.
	 */
	static ChickGameCanvas enter(int world, int slot, int newestStage) throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.newestWorld = (byte) world;
		game.newestStage = (byte) newestStage;
		game.selectedWorld = world;
		Phone.keys(KEY_NUM1, -5, -5);
		game.stageCursor = slot;
		Phone.keys(-5);
		Phone.frames(1);
		return game;
	}

	@Test
	public void aStageIsWalkedToItsEndAndOpensTheNextSlot() throws Exception {
		ChickGameCanvas game = enter(0, 0);
		assertEquals(1001, game.stage.state);
		int start = game.stage.pigX;
		Phone.frames(10);
		assertTrue(game.stage.pigX > start);
		Phone.playToEnd(2000);
		assertEquals(1002, game.stage.state);
		Phone.keys(-6);
		assertNull(game.stage);
		assertEquals(21, Phone.field("menuState"));
		assertEquals(5, game.stageRanks[0]);
		assertEquals(1, game.newestStage);
	}

	@Test
	public void theLastSlotOpensTheNextWorldAndTheLastWorldTheCredits() throws Exception {
		// Slot 6 is the last in world 0, so finishing it moves to world 1 slot 0; finishing world
		// 8 slot 10 sets newestWorld to 9 and shows menuState 14.
		ChickGameCanvas game = enter(0, 6);
		Phone.playToEnd(4000);
		Phone.keys(-5);
		assertEquals(20, Phone.field("menuState"));
		assertEquals(1, game.newestWorld);
		assertEquals(0, game.newestStage);
		game = enter(8, 10);
		Phone.playToEnd(6000);
		Phone.keys(-5);
		assertEquals(14, Phone.field("menuState"));
		assertEquals(9, game.newestWorld);
	}

	@Test
	public void replayingAnOldSlotOpensNothing() throws Exception {
		ChickGameCanvas game = enter(1, 0, 3);
		Phone.playToEnd(4000);
		Phone.keys(-5);
		assertEquals(3, game.newestStage);
		assertEquals(1, game.newestWorld);
	}

	@Test
	public void theInGameMenuContinuesShowsHelpAndAsksBeforeTheMainMenu() throws Exception {
		ChickGameCanvas game = enter(0, 0);
		Phone.keys(-7);
		int x = game.stage.pigX;
		// Three frames after -7 leave pigX unchanged, so the stage stays paused until -5.
		Phone.frames(3);
		assertEquals(x, game.stage.pigX);
		Phone.keys(-5);
		Phone.frames(1);
		assertTrue(game.stage.pigX > x);
		Phone.keys(-7, -2, -5, -5);
		assertEquals(1, game.explainPage);
		Phone.keys(-8, -8, -2, -5);
		assertTrue(game.confirmMenu);
		Phone.keys(-7);
		assertFalse(game.confirmMenu);
		Phone.keys(-5);
		assertTrue(game.confirmMenu);
		Phone.keys(-6);
		assertNull(game.stage);
		assertEquals(10, Phone.field("menuState"));
	}
}
