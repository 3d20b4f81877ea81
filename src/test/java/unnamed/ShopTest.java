/*
 * Exercises the shop through its shopMode states, reading the private itemCount and itemCharges
 * through Phone's reflection helpers.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_STAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {

	@Test
	public void theShopBuysWithPointsListsOwnedItemsAndEquipsThem() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		Phone.keys(KEY_NUM1, KEY_NUM3, -5);
		assertEquals(3, Phone.field("shopMode"));
		game.points = 2000;
		// Three -5 presses with 2000 points spend 830, leaving 1170, and put item id 0 in the
		// first slot.
		Phone.keys(-5, -5, -5);
		assertEquals(2, Phone.field("shopMode"));
		assertEquals(1170, game.points);
		assertEquals(0, game.itemIds[0]);
		Phone.keys(-5, -5);
		assertEquals(5, Phone.field("shopMode"));
		Phone.keys(-8, -2, -5);
		assertEquals(3, Phone.field("shopMode"));
		Phone.keys(-5, KEY_STAR);
		assertEquals(4, Phone.field("shopMode"));
		assertEquals(1, Phone.field("itemCount"));
		Phone.keys(-5);
		assertEquals(0, game.equippedIndex);
		// A second -5 on the equipped item unequips it, setting equippedIndex back to -1.
		Phone.keys(-5);
		assertEquals(-1, game.equippedIndex);
	}

	@Test
	public void sortingDropsUsedUpItemsOrdersByIdAndFollowsTheEquippedOne() throws Exception {
		ChickGameCanvas game = Phone.mainMenu(true);
		// Ids 2 and -1 have no charges and drop out; 5, 9 and 4 sort to 4, 5, 9 with -1 after
		// them, and the equipped id 9 moves from index 1 to 2.
		byte[] ids = { 5, 9, 2, -1, 4 };
		byte[] charges = { 3, 6, 0, 0, 1 };
		System.arraycopy(ids, 0, game.itemIds, 0, 5);
		System.arraycopy(charges, 0, Phone.bytes("itemCharges"), 0, 5);
		game.equippedIndex = 1;
		Phone.keys(KEY_NUM1, KEY_NUM3, KEY_STAR);
		byte[] sorted = new byte[4];
		System.arraycopy(game.itemIds, 0, sorted, 0, 4);
		assertArrayEquals(new byte[] { 4, 5, 9, -1 }, sorted);
		assertEquals(2, game.equippedIndex);
		assertEquals(3, Phone.field("itemCount"));
	}
}
