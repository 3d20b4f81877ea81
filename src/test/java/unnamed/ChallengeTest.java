package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeTest {

	@Test
	public void aChallengeUnlocksForPointsOnlyOnceItsWorldsAreOpen() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		game.points = 3000;
		Phone.keys(49, 50, -5);
		assertEquals(2004, game.popupState);
		Phone.keys(-5);
		game.maxStage = 2;
		Phone.bytes("stageCleared")[0] = 1;
		Phone.bytes("stageCleared")[1] = 1;
		game.points = 1999;
		Phone.keys(-5, -5);
		assertEquals(2003, game.popupState);
		Phone.keys(-5);
		game.points = 2000;
		Phone.keys(-5, -5);
		assertEquals(0, game.points);
		assertEquals(1, Phone.bytes("unlockedModes")[0]);
		Phone.frames(1);
		assertEquals(0, game.stage.mode);
	}
}
