/*
 * Checks what a relaunch through Phone.start(false) loads back from the record store after the
 * menus and fields have been changed.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

	@Test
	public void progressPointsItemsAndOptionsComeBackAfterARestart() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.points = 4321;
		game.newestWorld = 2;
		game.newestStage = 3;
		game.stageRanks[13] = 4;
		game.itemIds[0] = 7;
		game.equippedIndex = 0;
		// The options are left with -8 after -2 and -3, and speedLevel 2 is expected to come back
		// after the restart.
		Phone.keys(KEY_NUM4, -2, -3, -8);
		game = Phone.start(false);
		assertEquals(4321, game.points);
		assertEquals(2, game.newestWorld);
		assertEquals(3, game.newestStage);
		assertEquals(4, game.stageRanks[13]);
		assertEquals(7, game.itemIds[0]);
		assertEquals(0, game.equippedIndex);
		assertEquals(2, game.speedLevel);
	}

	@Test
	public void aSaveThatFailsItsChecksumResetsProgressAndKeepsTheOptions() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.points = 4321;
		game.newestWorld = 2;
		Phone.keys(KEY_NUM4, -2, -3, -8);
		RecordStore store = RecordStore.openRecordStore("/chicks.sav", false);
		byte[] data = store.getRecord(1);
		// Flipping the low bit of byte 60 of record 1 must make the load reset progress: points
		// and newestWorld return as 0 while speedLevel still returns as 2.
		data[60] ^= 1;
		store.setRecord(1, data, 0, data.length);
		store.closeRecordStore();
		game = Phone.start(false);
		assertEquals(0, game.points);
		assertEquals(0, game.newestWorld);
		assertEquals(2, game.speedLevel);
	}
}
