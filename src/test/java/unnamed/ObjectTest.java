/*
 * Plays stages object by object: approach steps frames until the next object is ready for a key,
 * press sends KEY_NUM2, KEY_NUM5 or KEY_NUM8 and steps until jumpPos drops below 0, and the tests
 * read or rewrite the stage's per-column arrays to force hits, misses and items. Stages are
 * entered through StageTest.enter, which starts from an empty save.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectTest {

	/** Frames until the stage's next object is near the pig, and that object's column. */
	private static int approach(GameWorld stage) {
		// Waits while the stage is in state 1001 and there is no next column, a jump is running,
		// the column is not in state 1, or the pig is 70 or more from columnX; the result is
		// negative only when the stage left 1001 with no next column.
		while (stage.state == 1001 && (stage.nextCol < 0 || stage.jumpPos >= 0
				|| stage.columnStates[stage.nextCol] != 1
				|| Math.abs(stage.pigX - GameWorld.columnX(stage.nextCol)) >= 70)) {
			Phone.frames(1);
		}
		return stage.nextCol;
	}

	/** Presses 2, 5 or 8 (0, 1, 2) and lets the move run out. */
	private static void press(GameWorld stage, int key) {
		// MIDP digit key codes are consecutive, so 0, 1 and 2 give KEY_NUM2 plus 0, 3 or 6, the
		// codes of 2, 5 and 8.
		Phone.keys(KEY_NUM2 + 3 * key);
		while (stage.jumpPos >= 0) {
			Phone.frames(1);
		}
	}

	@Test
	public void eachObjectPassesWithTheKeyTheHelpNames() throws Exception {
		GameWorld stage = StageTest.enter(3, 3).stage;
		int seen = 0;
		while (approach(stage) >= 0 && stage.state == 1001) {
			int col = stage.nextCol;
			int row = stage.objectRows[col] - 1;
			int key = 2;
			if (row == 0) {
				key = 1;
			} else if (row == 1) {
				key = stage.facing == 0 ? stage.columnTypes[col] : 2 - stage.columnTypes[col];
			} else if (row == 2 || row == 3) {
				// For rows 2 and 3 the key follows the height change toward the neighbouring
				// column in the facing direction: a rise of 40 gives 0, -40 gives 2, and 10 gives
				// 1.
				int beyond = col + (stage.facing == 0 ? 1 : -1);
				int rise = stage.heightAt(col, 10) - stage.heightAt(beyond, 10);
				key = rise >= 30 ? 0 : (rise <= -30 ? 2 : 1);
			} else if (row == 4) {
				key = stage.objectValues[col] == 1 ? 0 : 1;
			}
			int lives = stage.lives;
			int passed = stage.passed;
			// An object can take several presses, so pressing repeats until its column leaves
			// state 1.
			while (stage.columnStates[col] == 1) {
				press(stage, key);
			}
			assertEquals(passed + 1, stage.passed);
			assertTrue(stage.lives >= lives);
			seen |= 1 << row;
		}
		// 63 is bits 0 to 5 set, so rows 0 through 5 must each have been passed at least once.
		assertEquals(63, seen);
	}

	@Test
	public void aMissCostsTwoCellsAndLosingThemAllFailsWithNoRank() throws Exception {
		ChickGameCanvas game = StageTest.enter(0, 0);
		GameWorld stage = game.stage;
		int col = approach(stage);
		// 50 is KEY_NUM2's code and (rightKey + 1) % 3 picks a wrong key: a right key of 2 gives
		// 0, so KEY_NUM2 is pressed.
		Phone.keys(50 + 3 * ((stage.rightKey(col) + 1) % 3));
		Phone.frames(1);
		assertEquals(4, stage.lives);
		assertEquals(0, stage.combo);
		assertTrue(stage.shiftX != 0);
		while (stage.state == 1001) {
			Phone.frames(1);
		}
		assertEquals(1005, stage.state);
		// With well false nothing is pressed; play only steps frames until state 1002.
		Phone.play(100, false);
		assertEquals(1002, stage.state);
		Phone.keys(-5);
		assertEquals(0, game.stageRanks[0]);
		assertEquals(0, game.newestStage);
		assertEquals(21, Phone.field("menuState"));
	}

	@Test
	public void theShieldHalvesAHitAndTheAngelTakesItAll() throws Exception {
		GameWorld stage = StageTest.enter(0, 0).stage;
		stage.effect = 8;
		stage.effectTime = 1000;
		press(stage, (stage.rightKey(approach(stage)) + 1) % 3);
		assertEquals(5, stage.lives);
		stage.effect = 7;
		press(stage, (stage.rightKey(approach(stage)) + 1) % 3);
		assertEquals(5, stage.lives);
		assertEquals(0, stage.combo);
	}

	/** Turns the next object into the given item and collects it. */
	private static void collect(GameWorld stage, int item) {
		int col = approach(stage);
		stage.objectRows[col] = 2;
		stage.objectValues[col] = item;
		press(stage, stage.slopeAt(col));
	}

	@Test
	public void itemsScoreHealAndGiveTheirTimedEffects() throws Exception {
		GameWorld stage = StageTest.enter(8, 10).stage;
		// Item 3 adds 20 + 60 = 80; from 1 life item 9 gives 2 and item 10 gives 5, but a second
		// 10 stops at 6 instead of 8.
		collect(stage, 3);
		assertEquals(20 + 60, stage.score);
		stage.lives = 1;
		collect(stage, 9);
		assertEquals(2, stage.lives);
		collect(stage, 10);
		assertEquals(5, stage.lives);
		collect(stage, 10);
		assertEquals(6, stage.lives);
		collect(stage, 6);
		assertEquals(6, stage.effect);
		assertTrue(stage.effectTime > 90);
		int col = approach(stage);
		stage.objectRows[col] = 5;
		stage.objectValues[col] = 0;
		stage.objectHp[col] = 2;
		press(stage, 1);
		while (stage.columnStates[col] == 1 && stage.lives == 6) {
			Phone.frames(1);
		}
		assertEquals(6, stage.columnStates[col]);
		assertEquals(6, stage.lives);
	}

	@Test
	public void theEquippedItemIsUsedOnceAStageForLivesTimeOrPoints() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.itemIds[0] = 5;
		Phone.bytes("itemCharges")[0] = 30;
		game.itemIds[1] = 4;
		Phone.bytes("itemCharges")[1] = 1;
		game.equippedIndex = 0;
		Phone.keys(KEY_NUM1, -5, -5, -5);
		Phone.frames(1);
		assertEquals(29, Phone.bytes("itemCharges")[0]);
		assertEquals(8, game.stage.lives);
		Phone.playToEnd(4000);
		assertEquals(game.stage.score * 7 / 5, game.points);
		Phone.keys(-5);
		game.equippedIndex = 1;
		Phone.keys(-5);
		Phone.frames(1);
		// Integer division makes 5 * 40 / 3 equal 66, so itemTime is 166.
		assertEquals(100 + 5 * 40 / 3, game.stage.itemTime);
		game.stage.keyPressed(-8);
		Phone.keys(-2, -2, -5, -6);
		Phone.keys(KEY_NUM1, -5, -5, -5);
		Phone.frames(1);
		assertEquals(6, game.stage.lives);
		assertEquals(-1, game.equippedIndex);
	}

	@Test
	public void missesLowerTheRank() throws Exception {
		ChickGameCanvas game = StageTest.enter(8, 10);
		GameWorld stage = game.stage;
		press(stage, (stage.rightKey(approach(stage)) + 1) % 3);
		press(stage, (stage.rightKey(approach(stage)) + 1) % 3);
		Phone.playToEnd(6000);
		// With total 10, 1 + 8 * 4 / 10 gives 4; the rank is stored at index world * 12 + slot,
		// here 106.
		assertEquals(1 + (stage.total - 2) * 4 / stage.total, stage.rank);
		assertEquals(4, game.stageRanks[8 * 12 + 10]);
	}
}
