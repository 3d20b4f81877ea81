/*
 * Tests the challenge modes through GameWorld. Each test opens the main menu through Phone, sends
 * keys and frames, then reads the stage's fields. The shared helpers are enter, which loads an
 * unlocked challenge, and onlyRows, which checks which object rows a stage holds.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {

	@Test
	public void aChallengeUnlocksForPointsOnlyOnceItsWorldsAreOpen() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.points = 3000;
		Phone.keys(KEY_NUM1, KEY_NUM2, -5);
		// Points alone do not unlock challenge 0 while its worlds are closed. After the worlds and
		// hidden stages are marked open, 1999 points still fail, and 2000 points are spent down to
		// 0, so the price is 2000.
		assertEquals(2004, game.popupState);
		Phone.keys(-5);
		game.newestWorld = 2;
		Phone.bytes("hiddenStageOpen")[0] = 1;
		Phone.bytes("hiddenStageOpen")[1] = 1;
		game.points = 1999;
		Phone.keys(-5, -5);
		assertEquals(2003, game.popupState);
		Phone.keys(-5);
		game.points = 2000;
		Phone.keys(-5, -5);
		assertEquals(0, game.points);
		assertEquals(1, Phone.bytes("unlockedModes")[0]);
		// The first frame runs build() in state 1000. Type 2 gives mode 0.
		Phone.frames(1);
		assertEquals(0, game.stage.mode);
	}

	/** Opens challenge mode from the challenge menu, unlocked, and loads it. */
	private static GameWorld enter(int mode) throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		Phone.bytes("unlockedModes")[mode] = 1;
		// MIDP keypad codes are consecutive, so KEY_NUM1 + mode selects the challenge.
		Phone.keys(KEY_NUM1, KEY_NUM2, KEY_NUM1 + mode);
		Phone.frames(1);
		assertEquals(mode, game.stage.mode);
		return game.stage;
	}

	/** Each object of the stage is of the challenge's own row (or rows). */
	private static void onlyRows(GameWorld stage, int first, int last) {
		for (int col = 0; col < stage.columnCount; col++) {
			int row = stage.objectRows[col] - 1;
			// A row of -1 comes from objectRows 0, which marks an empty column.
			assertTrue(row == -1 || (row >= first && row <= last));
		}
	}

	@Test
	public void flipHasGroundObstaclesTossesTheChicksAndRunsUntilTheLivesAreGone()
			throws Exception {
		GameWorld stage = enter(0);
		onlyRows(stage, 0, 0);
		Phone.play(1500, true);
		// A challenge never calls finish(true). At the run's end it calls build() again, so the
		// stage stays in 1001 while lives remain.
		assertEquals(1001, stage.state);
		assertTrue(stage.passed > 45);
		boolean tossed = false;
		for (int i = 0; i < 30; i++) {
			Phone.frames(1);
			for (int lane = 0; lane < 4; lane++) {
				Chick chick = stage.chicks[lane];
				tossed |= chick.verticalSpeed > 0;
				// Screen y grows downward, so this keeps each chick above the ground plus 20. Flip
				// sets verticalSpeed to 12 + 2 * lane as a chick comes down.
				assertTrue(chick.altitude < stage.heightAt(chick.column, chick.position
						- GameWorld.columnX(chick.column)) + 20);
			}
		}
		assertTrue(tossed);
		Phone.play(3000, false);
		// State 1002 follows once lives reach 0 (state 1005) and 25 end frames pass.
		assertEquals(1002, stage.state);
		Phone.keys(-5);
		assertEquals(30, Phone.field("menuState"));
		assertEquals(stage.score, Phone.game.bestScores[1]);
		assertEquals(stage.maxCombo, Phone.game.bestCombos[1]);
	}

	@Test
	public void theAirSwingHangsTheChicksAboveThePigOverSwings() throws Exception {
		GameWorld stage = enter(1);
		onlyRows(stage, 2, 2);
		Phone.play(200, true);
		assertEquals(1001, stage.state);
		assertTrue(stage.passed > 3);
		// Lane 3 is left out because it is not updated while it is being thrown.
		for (int lane = 0; lane < 3; lane++) {
			assertEquals(stage.pigY - 40 - 4 * lane, stage.chicks[lane].altitude);
		}
	}

	@Test
	public void theUnevenCityMovesItsBlocksUnderThePigAndHasStairs() throws Exception {
		GameWorld stage = enter(2);
		onlyRows(stage, 3, 3);
		int block = 0;
		while (stage.columnStates[block] != 2) {
			block++;
		}
		int first = stage.surfaceY(block, 10, stage.offset);
		Phone.play(15, true);
		// Mode 2 sets offset to sinTable(timer * 6) * 16 >> 10, and columns in state 2 move by
		// that offset.
		assertTrue(first != stage.surfaceY(block, 10, stage.offset));
		Phone.play(300, true);
		assertTrue(stage.passed > 5);
	}

	@Test
	public void starsSendsEnemiesOfTwoHitPoints() throws Exception {
		GameWorld stage = enter(3);
		onlyRows(stage, 4, 5);
		for (int col = 0; col < stage.columnCount; col++) {
			assertTrue(stage.objectRows[col] == 0 || stage.objectHp[col] == 2);
		}
		Phone.play(300, true);
		assertEquals(1001, stage.state);
		assertTrue(stage.passed > 5);
		// Every hit outside the shield or angel effects takes lives. Six lives means nothing hit.
		assertEquals(6, stage.lives);
	}

	@Test
	public void onlyABetterScoreOrComboIsKeptAndItSurvivesARestart() throws Exception {
		GameWorld stage = enter(3);
		// bestScores is indexed by mode + 1, so index 4 is Stars.
		Phone.game.bestScores[4] = 100000;
		Phone.play(3000, false);
		Phone.keys(-5);
		assertEquals(100000, Phone.game.bestScores[4]);
		assertEquals(0, Phone.game.bestCombos[4]);
		assertTrue(stage.gained == Phone.game.points);
		ChickGameCanvas game = Phone.start(false);
		assertEquals(100000, game.bestScores[4]);
	}
}
