package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage: a run of 20-wide columns that the pig walks by itself while the four chicks follow
 * it. Type 1 is the adventure stage of world selectedChick, slot chickCursor; types 2..5 are the
 * challenges 0..3.
 */
public final class GameWorld {

	GameWorld(ChickGameCanvas game, int type) {
		this.game = game;
		if (type == 1) {
			world = game.selectedChick;
			slot = game.chickCursor;
			mode = 4;
			random = new Random(world * 12 + slot);
		} else {
			mode = type - 2;
			world = mode << 1;
			random = new Random(mode);
		}
		facing = slot & 1;
		for (int i = 0; i < 4; i++) {
			chicks[i] = new Chick(this);
			chicks[i].lane = i;
		}
		game.loadBackgrounds(world, false);
		game.menuPlate = ChickGameCanvas.loadImage("/menu_plate.png");
		game.menuFruit = ChickGameCanvas.loadImage("/menu_fruit.png");
		game.backWord = ChickGameCanvas.loadImage("/back_word.png");
		game.numScore = ChickGameCanvas.loadImage("/num_score.png");
		game.cursorImage = ChickGameCanvas.loadImage("/cursor.png");
		game.keyIcon = ChickGameCanvas.loadImage("/key_icon.png");
		game.arrowImage = ChickGameCanvas.loadImage("/arrow.png");
		game.signImage = ChickGameCanvas.loadImage("/sign.png");
		game.menuExplain = ChickGameCanvas.loadImage("/menu_explain.png");
		for (int i = 0; i < 11; i++) {
			game.itemImages[i] = ChickGameCanvas.loadImage(i == 9 ? "/life.png" : "/item_" + i
					+ ".png");
		}
		titleImage = ChickGameCanvas.loadImage("/menu_game.png");
		pigImage = ChickGameCanvas.loadImage("/pig_walk.png");
		chickImage = ChickGameCanvas.loadImage("/chick_walk.png");
		chickFlyImage = ChickGameCanvas.loadImage("/chick_fly.png");
		rankImage = ChickGameCanvas.loadImage("/rank_small.png");
		TextRenderer.init(game);
		lives = 6;
		state = 1000;
	}

	static final int columnX(int col) {
		return col * 20;
	}

	/** Types 0, 1 and 2 are the slope kinds themselves: rising toward +x, flat, falling. */
	static final int columnKind(int type) {
		return type;
	}

	final int columnAt(int x) {
		int col = x / 20;
		return col < 0 ? 0 : (col >= columnCount ? columnCount - 1 : col);
	}

	/** The terrain's surface at dx (0..19) inside the column; the middle (dx 10) is its top. */
	final int heightAt(int col, int dx) {
		int top = columnY[col] - (typeWidth[columnTypes[col]] >> 1);
		int kind = columnKind(columnTypes[col]);
		if (kind == 0) {
			return top + 10 - dx;
		}
		return kind == 1 ? top : top - 10 + dx;
	}

	/** The line a chick stands on; columns in state 2 are moved by offset. */
	final int surfaceY(int col, int dx, int offset) {
		return heightAt(col, dx) - 10 + (columnStates[col] == 2 ? offset : 0);
	}

	final void paint(Graphics graphics) {
		if (state == 1000) {
			build();
			state = 1001;
			game.sound.playMusic("stage.mid", 100, true, 5);
		} else if (state == 1001 && !menuOpen) {
			update();
		} else if (state == 1005 && ++endFrames > 25) {
			finish(false);
		}
		if (state == 1005) {
			for (int i = 0; i < 4; i++) {
				chicks[i].computeLimits();
				chicks[i].advance(chicks[i].position);
			}
		}
		graphics.translate(shiftX, shiftY);
		game.drawBackground(graphics, world);
		drawColumns(graphics);
		drawActors(graphics);
		graphics.translate(-shiftX, -shiftY);
		drawHud(graphics);
		if (state == 1002) {
			drawResult(graphics);
		} else if (helpOpen) {
			game.drawExplain(graphics, true);
		} else if (menuOpen) {
			drawMenu(graphics);
		}
	}

	/**
	 * Soft keys arrive as -5 (left) and -8 (right). The right soft key opens the in-game menu:
	 * continue, help, main menu.
	 */
	final void keyPressed(int key) {
		idleFrames = 0;
		if (state == 1002) {
			if (key == -5 || key == -8) {
				game.pendingCommand = (byte) resultCommand;
			}
		} else if (helpOpen) {
			if (game.explainPage == 0 && key == -8) {
				helpOpen = false;
			} else {
				game.handleExplainKey(key);
			}
		} else if (menuOpen) {
			if (key == -1 || key == 50) {
				menuCursor = (menuCursor + 2) % 3;
			} else if (key == -2 || key == 56) {
				menuCursor = (menuCursor + 1) % 3;
			} else if (key == -8) {
				menuOpen = false;
			} else if (key == -5 || key == 53) {
				if (menuCursor == 0) {
					menuOpen = false;
				} else if (menuCursor == 1) {
					helpOpen = true;
					game.explainPage = 0;
					game.explainCursor = 0;
				} else {
					game.confirmMenu = true;
				}
			}
		} else if (state == 1001) {
			if (key == -8) {
				menuOpen = true;
				menuCursor = 0;
			} else {
				heldKey = key;
			}
		}
	}

	final void release() {
		game.sound.stop(false);
		for (int i = 0; i < 11; i++) {
			game.itemImages[i] = null;
		}
		titleImage = null;
		pigImage = null;
		chickImage = null;
		chickFlyImage = null;
		rankImage = null;
	}

	/**
	 * Lays out the columns: a flat lead-in and tail of 20 columns around a body whose length
	 * grows with world and slot.
	 */
	private void build() {
		columnCount = 40 + (mode > 3 ? 40 + world * 8 + slot * 4 : 400);
		columnTypes = new int[columnCount];
		columnY = new int[columnCount];
		columnStates = new int[columnCount];
		int edge = 200;
		for (int col = 0; col < columnCount; col++) {
			int type = 1;
			if (col >= 20 && col < columnCount - 20) {
				type = random.nextInt(5);
				if (type > 2 || (type == 0 && edge < 140) || (type == 2 && edge > 260)) {
					type = 1;
				}
			}
			columnTypes[col] = type;
			int top = type == 0 ? edge - 10 : (type == 1 ? edge : edge + 10);
			columnY[col] = top + (typeWidth[type] >> 1);
			edge += type == 0 ? -20 : (type == 1 ? 0 : 20);
		}
		pigX = columnX(facing == 0 ? 12 : columnCount - 12) + 10;
		pigY = groundAt(pigX);
		scrollBase = (game.height * 3 / 5) - pigY;
		for (int i = 0; i < 4; i++) {
			chicks[i].drag = 2;
			chicks[i].place(chickTarget(i), groundAt(chickTarget(i)) - 10);
		}
		jumpPos = -1;
	}

	private int groundAt(int x) {
		int col = columnAt(x);
		return surfaceY(col, x - columnX(col), offset) + 10;
	}

	private int chickTarget(int lane) {
		int gap = 18 + 16 * lane;
		return facing == 0 ? pigX - gap : pigX + gap;
	}

	private void update() {
		timer++;
		idleFrames++;
		heldKey = 0;
		int col = columnAt(pigX);
		int step = columnKind(columnTypes[col]) == 1 ? 7 : 5;
		move(step);
		pigY = groundAt(pigX);
		for (int i = 0; i < 4; i++) {
			chicks[i].computeLimits();
			chicks[i].advance(chickTarget(i));
		}
		scrollBase += ((game.height * 3 / 5) - pigY - scrollBase) >> 2;
		int goal = facing == 0 ? columnCount - 20 : 20;
		if (columnAt(pigX) == goal) {
			finish(true);
		}
	}

	/** Moves the pig along the run, and the background layers by a half and a quarter. */
	private void move(int step) {
		pigX += facing == 0 ? step : -step;
		int back = facing == 0 ? -(step >> 1) : step >> 1;
		game.scrollX = wrap(game.scrollX + back, 570);
		game.scrollY = wrap(game.scrollY + (back >> 1), 427);
	}

	private static int wrap(int value, int span) {
		if (value <= -span) {
			return value + span;
		}
		return value > 0 ? value - span : value;
	}

	/**
	 * Ends the stage: a cleared adventure keeps its best rank and opens the next slot or world;
	 * the points grow by the score either way, and the save is written.
	 */
	private void finish(boolean cleared) {
		state = 1002;
		this.cleared = cleared;
		rank = 5;
		resultCommand = 1;
		if (cleared) {
			int index = world * 12 + slot;
			if (rank > game.stageScores[index]) {
				game.stageScores[index] = (byte) rank;
			}
			if (world == game.maxStage && slot == game.difficulty) {
				if (slot == ChickGameCanvas.stageRowCounts[world] - 1) {
					game.maxStage++;
					game.difficulty = 0;
					resultCommand = world == 8 ? 3 : 4;
				} else {
					game.difficulty++;
				}
			}
		}
		gained = score;
		game.points += gained;
		game.saveRecords();
		game.sound.playMusic("result.mid", 40, false, 6);
	}

	private void drawColumns(Graphics graphics) {
		int viewX = viewX();
		int first = columnAt(viewX);
		int last = columnAt(viewX + game.width);
		// The terrain is the world's ground colour at half brightness.
		graphics.setColor((LevelData.levelBackgrounds[world] >> 1) & 0x7f7f7f);
		for (int col = first; col <= last; col++) {
			int x = columnX(col) - viewX;
			int left = surfaceY(col, 0, offset) + 10 + scrollBase;
			int right = surfaceY(col, 19, offset) + 10 + scrollBase;
			int top = Math.min(left, right);
			graphics.fillTriangle(x, left, x + 20, right, left < right ? x + 20 : x, top);
			graphics.fillRect(x, Math.max(left, right), 20, game.height);
		}
	}

	private int viewX() {
		return facing == 0 ? pigX - game.width / 3 : pigX - game.width * 2 / 3;
	}

	private void drawActors(Graphics graphics) {
		int viewX = viewX();
		int row = facing * 18;
		for (int i = 3; i >= 0; i--) {
			Chick chick = chicks[i];
			int x = chick.position - 8 - viewX;
			int y = chick.altitude - 8 + scrollBase;
			if (chick.frame >= 9) {
				game.drawImageClipped(graphics, chickFlyImage, x, y, walkFrames[chick.frame] * 18,
						row, 18, 18);
			} else {
				game.drawImageClipped(graphics, chickImage, x, y, walkFrames[chick.frame] << 4, row,
						16, 18);
			}
		}
		game.drawImageClipped(graphics, pigImage, pigX - 12 - viewX, pigY - 31 + scrollBase,
				walkFrames[timer & 7] * 25, facing * 31, 25, 31);
	}

	private void drawHud(Graphics graphics) {
		for (int i = 0; i < lives; i += 2) {
			game.drawImageClipped(graphics, game.itemImages[9], 4 + i * 10, 4, 0, 0,
					lives - i > 1 ? 20 : 10, 19);
		}
		game.drawNumberRight(graphics, game.numScore, score, game.width - 4, 4);
		game.drawSoftKeys(graphics, 0, 0, 1);
	}

	private void drawMenu(Graphics graphics) {
		int top = game.originY + 40;
		game.drawPlate(graphics, top, 106);
		game.drawImageClipped(graphics, titleImage, game.originX + 76, top + 8, 0, 0, 67, 18);
		for (int i = 0; i < 3; i++) {
			TextRenderer.drawString(graphics, MENU[i], game.originX + 80, top + 34 + i * 20);
		}
		ChickGameCanvas.drawImage(graphics, game.cursorImage, game.originX + 60, top + 34
				+ menuCursor * 20, 20);
		game.drawSoftKeys(graphics, 0, 1, 1);
	}

	private void drawResult(Graphics graphics) {
		int top = game.originY + 30;
		int x = game.originX + 40;
		game.drawPlate(graphics, top, 136);
		TextRenderer.drawString(graphics, cleared ? "\u8fc7\u5173\u6210\u529f"
				: "\u8fc7\u5173\u5931\u8d25", x, top + 14);
		TextRenderer.drawString(graphics, "\u5f97\u5206 " + score, x, top + 36);
		TextRenderer.drawString(graphics, "\u70b9\u6570 +" + gained, x, top + 56);
		TextRenderer.drawString(graphics, "\u8bc4\u4ef7", x, top + 80);
		game.drawImageClipped(graphics, rankImage, x + 40, top + 78, (5 - rank) * 17, 0, 17, 17);
		game.drawSoftKeys(graphics, 0, 1, 0);
	}

	ChickGameCanvas game;
	Image titleImage;
	private Image pigImage;
	private Image chickImage;
	private Image chickFlyImage;
	private Image rankImage;
	private Random random;
	private Chick[] chicks = new Chick[4];
	int world;
	int slot;
	int mode;
	int facing;
	public int state;
	int timer;
	public int idleFrames;
	int heldKey;
	int pressedKey;
	public int shiftX;
	public int shiftY;
	int scrollBase;
	int offset;
	int jumpPos;
	int columnCount;
	int[] columnTypes;
	int[] columnY;
	int[] columnStates;
	int pigX;
	int pigY;
	int lives;
	int score;
	int rank;
	int gained;
	private int endFrames;
	private int resultCommand;
	private int menuCursor;
	private boolean menuOpen;
	private boolean helpOpen;
	private boolean cleared;

	private static final String[] MENU = { "\u7ee7\u7eed\u6e38\u620f",
			"\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355" };

	/**
	 * Sprite cells: the pig's 8-frame walk at 0..7 (a chick's ground frames 0..3 and its air
	 * frames 9..12 read the same table), the pig's throw at 29..32.
	 */
	static final int[] walkFrames = { 0, 1, 2, 1, 0, 3, 4, 3, 0, 0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3 };
	/** The tile height of each column type. */
	static final int[] typeWidth = { 40, 20, 40 };
	/**
	 * Per slope kind (0 uphill, 1 flat, 2 downhill along the run), each action's (20..38) step:
	 * dx the pixels a frame forward, dy the rise a frame.
	 */
	static final int[][] dxTable = {
			{ 4, 4, 4, 3, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 },
			{ 6, 6, 6, 4, 5, 5, 4, 6, 6, 6, 6, 6, 6, 6, 5, 5, 6, 6, 6 },
			{ 7, 7, 7, 5, 6, 6, 5, 7, 7, 7, 7, 7, 7, 7, 6, 6, 7, 7, 7 } };
	static final int[][] dyTable = {
			{ 2, 4, 1, 2, 7, 6, 7, 5, 3, 4, 2, 3, 3, 2, 4, 3, 2, 2, 2 },
			{ 1, 3, 0, 1, 6, 5, 6, 4, 2, 3, 1, 2, 2, 1, 3, 2, 1, 1, 1 },
			{ 0, 2, 0, 0, 5, 4, 5, 3, 1, 2, 0, 1, 1, 0, 2, 1, 0, 0, 0 } };
	/** Where the equipped shop item (0..17) sits on the pig, per slope kind. */
	static final int[][] layoutOffsetsX = {
			{ 5, 5, 5, 6, 6, 9, 7, 6, 6, 6, 6, 6, 6, 6, 8, 13, 6, 9 },
			{ 5, 5, 8, 6, 8, 9, 7, 6, 6, 6, 6, 6, 6, 6, 8, 9, 6, 10 },
			{ 5, 5, 5, 6, 6, 13, 7, 6, 6, 6, 6, 6, 6, 6, 8, 9, 6, 9 } };
	static final int[][] layoutOffsetsY = {
			{ 2, 2, 2, 2, 8, 10, 7, 2, 2, 2, 2, 2, 2, 2, -4, -5, 2, 2 },
			{ 2, 2, 2, 2, 7, 8, 6, 2, 2, 2, 2, 2, 2, 2, -7, -8, 2, 2 },
			{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, -8, -10, 2, 2 } };
}
