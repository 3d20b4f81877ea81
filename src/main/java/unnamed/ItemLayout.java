/*
 * Lays out the box of one item from a kind code and a column. x and y come from the column's
 * position in the shared GameWorld, while width and height are fixed per kind. Some kinds also set
 * hintX and hintY, a point whose side depends on facing, and some set extra. Kinds other than 5,
 * 6, 10, 11, 12 and 13 only store kind and col and zero shiftX and extra.
 */
package unnamed;

final class ItemLayout {

	ItemLayout(GameWorld game) {
		this.game = game;
	}

	final void layout(int kind, int col) {
		this.kind = kind;
		this.col = col;
		shiftX = 0;
		extra = 0;
		if (kind == 5) {
			width = 30;
			height = 78;
			// Centres the box on a column 20 wide, so width 30 gives an x offset of -5.
			x = GameWorld.columnX(col) + ((20 - width) >> 1);
			// The box bottom sits half the type width above the column's y. It then drops 20
			// unless the column kind is 1.
			y = (game.columnY[col] - (GameWorld.typeWidth[game.columnTypes[col]] >> 1))
					- height;
			if (GameWorld.columnKind(game.columnTypes[col]) != 1) {
				y += 20;
			}
		} else if (kind == 6) {
			width = 24;
			height = 24;
			x = GameWorld.columnX(col) + ((20 - width) >> 1);
			if (game.columnTypes[col] == 0) {
				y = game.columnY[col] - 78;
				if (game.facing == 0) {
					hintX = (x + (width >> 1)) - 1 - 14;
				} else {
					hintX = x + (width >> 1) + 14;
				}
				hintY = (y + (height >> 1)) + 14;
			} else if (game.columnTypes[col] == 1) {
				y = game.columnY[col] - 36;
				if (game.facing == 0) {
					hintX = (x + (width >> 1)) - 1 - 20;
				} else {
					hintX = x + (width >> 1) + 20;
				}
				hintY = y + (height >> 1);
			} else {
				y = game.columnY[col] + 12;
				if (game.facing == 0) {
					hintX = (x + (width >> 1)) - 1 - 14;
				} else {
					hintX = x + (width >> 1) + 14;
				}
				hintY = (y + (height >> 1)) - 14;
			}
			// extra marks whether the column 6 back (type 1) or 5 back (otherwise) along the
			// facing direction has state 6. That column must lie strictly between 0 and
			// columnCount - 1.
			int step;
			if (game.columnTypes[col] == 1) {
				step = 6;
			} else {
				step = 5;
			}
			if (game.facing == 1) {
				step = -step;
			}
			int target;
			if ((target = col - step) > 0 && target < game.columnCount - 1
					&& game.columnStates[target] == 6) {
				extra = 1;
			}
		} else if (kind == 10) {
			width = 20;
			height = 57;
			x = GameWorld.columnX(col) + ((20 - width) >> 1);
			// extra is 50 above the box top. For example, column y 200 gives y 133 and extra 83.
			extra = (y = (game.columnY[col] - 10) - height) - 50;
			if (game.facing == 0) {
				hintX = GameWorld.columnX(col) - 18;
			} else {
				hintX = (GameWorld.columnX(col) + 20) + 18;
			}
			hintY = ((game.columnY[col] - 20) - 20) - 20 - 5;
		} else if (kind == 11) {
			width = 40;
			height = 40;
			x = GameWorld.columnX(col) + ((20 - width) >> 1);
			y = game.columnY[col] - (height >> 1);
			if (game.facing == 0) {
				hintX = GameWorld.columnX(col) - 7;
			} else {
				hintX = (((GameWorld.columnX(col) + 20) + 20) + 20) + 7;
			}
			hintY = (game.columnY[col] - 20) - 5;
		} else if (kind == 12) {
			width = 20;
			height = 53;
			x = GameWorld.columnX(col) + ((20 - width) >> 1);
			y = game.columnY[col] - height;
			// Here extra holds the column's own y, not an offset.
			extra = game.columnY[col];
			if (game.facing == 0) {
				hintX = GameWorld.columnX(col) - 18;
			} else {
				hintX = (GameWorld.columnX(col) + 20) + 18;
			}
			hintY = (game.columnY[col] + 20) + 3;
		} else if (kind == 13) {
			width = 41;
			height = 41;
			x = GameWorld.columnX(col);
			y = game.columnY[col]
					- (GameWorld.typeWidth[game.columnTypes[col]] >> 1);
			int typeKind = GameWorld.columnKind(game.columnTypes[col]);
			// Kind 13 moves by a fixed pair chosen by facing and column kind. For example, facing
			// 0 on kind 1 shifts it 10 left and 37 up.
			if (game.facing == 0) {
				if (typeKind == 0) {
					x -= 22;
					y -= 24;
				} else if (typeKind == 1) {
					x -= 10;
					y -= 37;
				} else {
					x += 3;
					y -= 23;
				}
			} else if (typeKind == 0) {
				x -= 24;
				y -= 23;
			} else if (typeKind == 1) {
				x -= 11;
				y -= 37;
			} else {
				x += 1;
				y -= 24;
			}

		}
	}

	private GameWorld game;
	int kind;
	int col;
	int shiftX;
	int x;
	int y;
	int width;
	int height;
	int hintX;
	int hintY;
	int extra;
}
