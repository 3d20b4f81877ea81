package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage: a run of 20-wide columns that the pig walks by itself while the four chicks follow
 * it. Type 1 is the adventure stage of world selectedWorld, slot stageCursor; types 2..5 are the
 * challenges 0..3.
 */
public final class GameWorld {

	/**
	 * An adventure stage seeds Random with world * 12 + slot, so it is laid out the same every
	 * time; a challenge's seed is its mode.
	 */
	GameWorld(ChickGameCanvas game, int type) {
		this.game = game;
		if (type == 1) {
			world = game.selectedWorld;
			slot = game.stageCursor;
			// Adventure is mode 4, so every mode > 3 test below means adventure and mode <= 3 a
			// challenge.
			mode = 4;
			random = new Random(world * 12 + slot);
		} else {
			mode = type - 2;
			// Challenges 0..3 use the backgrounds of worlds 0, 2, 4 and 6.
			world = mode << 1;
			random = new Random(mode);
		}
		// Odd slots run toward -x.
		facing = slot & 1;
		layout = new ItemLayout(this);
		planner = new JumpPlanner(this);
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
		throwImage = ChickGameCanvas.loadImage("/pig_throw_menu.png");
		hintImage = ChickGameCanvas.loadImage("/hint.png");
		markImage = ChickGameCanvas.loadImage("/hit.png");
		equipImage = ChickGameCanvas.loadImage("/equip_item.png");
		for (int i = 0; i < 6; i++) {
			objectImages[i] = ChickGameCanvas.loadImage("/object_" + i + ".png");
		}
		TextRenderer.init(game);
		// Lives count heart cells, two to a heart: 6 is three hearts.
		lives = 6;
		// itemTime is in frames, since effectTime counts down by one a frame.
		itemTime = 100;
		// factor is the points multiplier in fifths: 5 is x1, 6 is x1.2.
		factor = 5;
		// The equipped shop item is used once a stage: lives +(id/3 + 1), and by id % 3 either
		// item time +(3 + 2 * (id/3)) s or points x(1.2 + 0.2 * (id/3)).
		int index = game.equippedIndex;
		game.consumeItem(index, true);
		if (game.equippedIndex >= 0) {
			equipId = game.itemIds[index];
			lives += equipId / 3 + 1;
			if (equipId % 3 == 1) {
				// Id 4, for example, adds (3 + 2) * 40 / 3 = 66 frames.
				itemTime += (3 + 2 * (equipId / 3)) * 40 / 3;
			} else if (equipId % 3 == 2) {
				factor += 1 + equipId / 3;
			}
		}
		// Items that give lives never raise them above this start value.
		maxLives = lives;
		throwFrames = -1;
		// 1000 makes the first paint build the columns.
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
		// Clamped, so an x off either end reads the first or last column.
		return col < 0 ? 0 : (col >= columnCount ? columnCount - 1 : col);
	}

	/** The terrain's surface at dx (0..19) inside the column; the middle (dx 10) is its top. */
	final int heightAt(int col, int dx) {
		// Type 0 with columnY 210 has top 190: the surface is 200 at dx 0 and 181 at dx 19, as
		// build's edge goes from 200 to 180.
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

	/** The slope kind under col as the run sees it: 0 uphill, 1 flat, 2 downhill. */
	final int slopeAt(int col) {
		int kind = columnKind(columnTypes[col]);
		// Facing 1 runs toward -x, so a column rising toward +x is downhill for it.
		return facing == 1 ? 2 - kind : kind;
	}

	/**
	 * The key (0 for 2, 1 for 5, 2 for 8) that gets past the object on col: 5 for a ground
	 * obstacle, an item's slope, where a swing or stairs land, 2 for a flying enemy and 5 for a
	 * standing one, 8 for an enemy half in the ground.
	 */
	final int rightKey(int col) {
		int row = objectRows[col] - 1;
		if (row == 1) {
			return slopeAt(col);
		} else if (row == 2 || row == 3) {
			return objectValues[col];
		} else if (row == 4) {
			return objectValues[col] == 1 ? 0 : 1;
		}
		return row == 0 ? 1 : 2;
	}

	final void paint(Graphics graphics) {
		// 1000 builds on the first paint, 1001 runs, 1005 lets the chicks fall for 25 frames, 1002
		// shows the result.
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
				// The pig stops during the fall, but each chick keeps moving with its own x as
				// target.
				chicks[i].computeLimits();
				chicks[i].advance(chicks[i].position);
			}
		}
		if (shake > 0) {
			shake--;
		}
		// Bit 0 of shake flips x by 3 and bit 1 flips y by 2, so the view jitters on both axes for
		// 8 frames.
		shiftX = shake == 0 ? 0 : ((shake & 1) == 0 ? 3 : -3);
		shiftY = shake == 0 ? 0 : ((shake & 2) == 0 ? 2 : -2);
		graphics.translate(shiftX, shiftY);
		game.drawBackground(graphics, world);
		drawColumns(graphics);
		drawObjects(graphics);
		drawActors(graphics);
		// The HUD and menus come after the shift is undone, so they never shake.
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
			if (key == -1 || key == Canvas.KEY_NUM2) {
				// Adding 2 mod 3 steps up one place with wrap-around.
				menuCursor = (menuCursor + 2) % 3;
			} else if (key == -2 || key == Canvas.KEY_NUM8) {
				menuCursor = (menuCursor + 1) % 3;
			} else if (key == -8) {
				menuOpen = false;
			} else if (key == -5 || key == Canvas.KEY_NUM5) {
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
				// 1, 2 or 3 for the keys 2, 5 and 8, with -1, -5 and -2 acting as the same keys;
				// any other key is 0.
				pressedKey = key == Canvas.KEY_NUM2 || key == -1 ? 1
						: (key == Canvas.KEY_NUM5 || key == -5 ? 2
						: (key == Canvas.KEY_NUM8 || key == -2 ? 3 : 0));
			}
		}
	}

	final void release() {
		game.sound.stop(false);
		for (int i = 0; i < 11; i++) {
			game.itemImages[i] = null;
		}
		titleImage = null;
		throwImage = null;
		hintImage = null;
		markImage = null;
		equipImage = null;
		for (int i = 0; i < 6; i++) {
			objectImages[i] = null;
		}
		pigImage = null;
		chickImage = null;
		chickFlyImage = null;
		rankImage = null;
	}

	/**
	 * Lays out the columns: a flat lead-in and tail of 20 columns around a body whose length
	 * and number of objects grow with world and slot. The objects are placed first, since
	 * swings, stairs and enemies in the ground stand on flat columns, and a swing's or stairs'
	 * landing lies 40 higher, level or 40 lower along the run.
	 */
	private void build() {
		// Adventure world 2 slot 3 has 40 + 40 + 16 + 12 = 108 columns; a challenge always has
		// 440.
		columnCount = 40 + (mode > 3 ? 40 + world * 8 + slot * 4 : 400);
		columnTypes = new int[columnCount];
		columnY = new int[columnCount];
		columnStates = new int[columnCount];
		objectRows = new int[columnCount];
		objectValues = new int[columnCount];
		objectHp = new int[columnCount];
		// Objects stand 8..12 columns apart and at least 24 in from either end, clear of the flat
		// lead-in and tail.
		for (int i = 24; i < columnCount - 24; i += 8 + random.nextInt(5)) {
			int col = facing == 0 ? i : columnCount - 1 - i;
			// The challenges have their own objects: flip obstacles, air swing swings, uneven
			// city stairs, stars enemies of two hit points.
			int row = mode > 3 ? random.nextInt(6) : (mode == 3 ? 4 + random.nextInt(2)
					: CHALLENGE_ROWS[mode]);
			objectRows[col] = row + 1;
			columnStates[col] = 1;
			// Stars enemies take two hits; every other object one.
			objectHp[col] = mode == 3 ? 2 : 1;
			if (row == 1) {
				// Of 20 picks, 8 give item 0, 5 give items 1..5 and 7 give 6..10, with 6 and 7
				// twice.
				int pick = random.nextInt(20);
				objectValues[col] = pick < 8 ? 0 : (pick < 13 ? pick - 7 : 6 + (pick - 13) % 5);
			} else {
				objectValues[col] = random.nextInt(row == 4 ? 2 : 3);
			}
			total++;
		}
		int edge = 200;
		for (int col = 0; col < columnCount; col++) {
			int type = 1;
			int row = objectRows[col] - 1;
			if (col >= 20 && col < columnCount - 20 && row != 2 && row != 3 && row != 5) {
				type = random.nextInt(5);
				// Rising is refused below an edge of 140 and falling above 260, keeping the
				// terrain near its start of 200.
				if (type > 2 || (type == 0 && edge < 140) || (type == 2 && edge > 260)) {
					type = 1;
				}
			}
			// The step to a swing's or stairs' landing: before the column when the run goes
			// toward -x, after it otherwise.
			int step = 0;
			if (row == 2 || row == 3) {
				step = (objectValues[col] - 1) * 40;
				// A landing that would take the edge more than 100 from 200 becomes level; value 1
				// makes rightKey ask for 5 to match.
				if (Math.abs(edge - 200) + Math.abs(step) > 100) {
					objectValues[col] = 1;
					step = 0;
				}
				edge -= facing == 1 ? step : 0;
			}
			columnTypes[col] = type;
			// The uneven city's blocks rise and sink in groups of four, away from the objects.
			if (mode == 2 && type == 1 && row < 0 && col >= 20 && col < columnCount - 20
					&& (col >> 2) % 3 == 0 && objectRows[col - 1] == 0
					&& objectRows[col + 1] == 0) {
				columnStates[col] = 2;
			}
			int top = type == 0 ? edge - 10 : (type == 1 ? edge : edge + 10);
			columnY[col] = top + (typeWidth[type] >> 1);
			// Each column ends 20 higher, level or 20 lower than it began; y grows downward, so
			// -20 is higher.
			edge += (type == 0 ? -20 : (type == 1 ? 0 : 20)) + (facing == 0 ? step : 0);
		}
		pigX = columnX(facing == 0 ? 12 : columnCount - 12) + 10;
		pigY = groundAt(pigX);
		// The camera aims to keep the pig 3/5 of the way down the screen.
		scrollBase = (game.height * 3 / 5) - pigY;
		for (int i = 0; i < 4; i++) {
			chicks[i].drag = 2;
			chicks[i].place(chickTarget(i), groundAt(chickTarget(i)) - 10);
		}
		jumpPos = -1;
		nextCol = -1;
	}

	private int groundAt(int x) {
		int col = columnAt(x);
		return surfaceY(col, x - columnX(col), offset) + 10;
	}

	private int chickTarget(int lane) {
		// The lanes trail the pig by 18, 34, 50 and 66.
		int gap = 18 + 16 * lane;
		return facing == 0 ? pigX - gap : pigX + gap;
	}

	private void update() {
		timer++;
		idleFrames++;
		if (effectTime > 0) {
			effectTime--;
		}
		if (mode == 2) {
			// A sine table value of 1024 lifts the moving blocks by 16.
			offset = (ChickGameCanvas.sinTable(timer * 6) * 16) >> 10;
		}
		int key = pressedKey - 1;
		heldKey = 0;
		// Presses are consumed every frame, so one made during a move is lost, not kept for later.
		pressedKey = 0;
		if (jumpPos < 0) {
			int next = findNext();
			if (next != nextCol && next >= 0) {
				planner.plan(MOVES[objectRows[next] - 1][rightKey(next)], next);
			}
			nextCol = next;
			if (key >= 0 && nextCol >= 0) {
				pressed(key);
			}
		}
		if (jumpPos < 0) {
			walk();
			// Reaching an object that no key got past is a hit; the object is broken.
			if (nextCol >= 0 && (facing == 0 ? pigX >= columnX(nextCol) + 10
					: pigX <= columnX(nextCol) + 10)) {
				// State 6 drops it from findNext, so it is hit only once.
				columnStates[nextCol] = 6;
				hit();
			}
		} else {
			runMove();
		}
		if (throwFrames >= 0) {
			flyThrown();
		}
		if (markFrames > 0) {
			markFrames--;
		}
		for (int i = 0; i < 4; i++) {
			// Lane 3 is left alone while thrown; flyThrown moves it.
			if (i < 3 || throwFrames < 0) {
				Chick chick = chicks[i];
				chick.computeLimits();
				chick.advance(chickTarget(i));
				// Flip tosses the chicks up again as they come down; in the air swing they hang
				// above the pig.
				if (mode == 0 && chick.verticalSpeed < 0
						&& chick.altitude >= groundAt(chick.position) - 10) {
					// Lanes are tossed at 12, 14, 16 and 18, so they do not move as one.
					chick.verticalSpeed = 12 + (i << 1);
				} else if (mode == 1) {
					chick.shift(0, pigY - 40 - (i << 2) - chick.altitude, 0);
					chick.verticalSpeed = 0;
				}
			}
		}
		// The camera closes a quarter of the gap each frame: a gap of 40 moves it 10.
		scrollBase += ((game.height * 3 / 5) - pigY - scrollBase) >> 2;
		if (facing == 0 ? pigX >= columnX(columnCount - 20) : pigX < columnX(20)) {
			// A challenge runs on over new columns until the lives are gone.
			if (mode > 3) {
				finish(true);
			} else {
				// Score, lives, combo and timer carry over to the new columns, and total keeps
				// growing.
				build();
			}
		}
	}

	/** The pig walks 7 a frame on flat columns, 5 on slopes; a challenge speeds up as it goes. */
	private void walk() {
		// A challenge gains 1 a frame per 300 frames, up to +4 from frame 1200.
		int boost = mode > 3 ? 0 : Math.min(timer / 300, 4);
		move((columnKind(columnTypes[columnAt(pigX)]) == 1 ? 7 : 5) + boost);
		pigY = groundAt(pigX);
	}

	/** The first column holding a waiting object from the pig's column on, or -1. */
	private int findNext() {
		int col = columnAt(pigX);
		// Objects stand at most 12 columns apart, so 20 columns reach the next one if any remains.
		for (int i = 0; i < 20 && col >= 0 && col < columnCount; i++) {
			if (columnStates[col] == 1) {
				return col;
			}
			col += facing == 0 ? 1 : -1;
		}
		return -1;
	}

	/**
	 * The right key against an enemy throws a chick at it; any other key starts the move the
	 * key makes, and a wrong one is a hit at once.
	 */
	private void pressed(int key) {
		int row = objectRows[nextCol] - 1;
		boolean right = key == rightKey(nextCol);
		// Only one chick flies at a time; a right press while it is out does nothing.
		if (right && row >= 4) {
			if (throwFrames < 0) {
				throwFrames = 0;
				throwCol = nextCol;
				throwX = pigX;
				throwY = pigY - 30;
				targetObject(throwCol);
				throwAngle = ChickGameCanvas.atan2Table(layout.x + (layout.width >> 1) - throwX,
						layout.y + (layout.height >> 1) - throwY);
			}
			// A throw starts no move, so the pig walks on while the chick flies.
			return;
		}
		planner.plan(MOVES[row][key], nextCol);
		moveCol = nextCol;
		moveRight = right;
		// Marked at once, so findNext skips it whatever the outcome.
		columnStates[moveCol] = 6;
		if (!right) {
			hit();
		}
		targetObject(moveCol);
		jumpPos = 0;
		takeoffX = facing == 0 ? layout.x - 20 : layout.x + layout.width + 20;
		landX = facing == 0 ? layout.x + layout.width + 20 : layout.x - 20;
	}

	/** Lays out the object on col; a flying enemy stands 40 higher. */
	private void targetObject(int col) {
		int row = objectRows[col] - 1;
		layout.layout(KINDS[row], col);
		if (row == 4 && objectValues[col] == 1) {
			layout.y -= 40;
		}
	}

	/**
	 * A move walks on to the take-off point, waits waitFrames, then goes dx * speed a frame to
	 * the landing beyond the object on an arc: airborne moves by their velocity, the others by
	 * dy and wobble.
	 */
	private void runMove() {
		if (planner.phase == 0) {
			walk();
			if (facing == 0 ? pigX >= takeoffX : pigX <= takeoffX) {
				planner.phase = 1;
				moveX = pigX;
				moveY = pigY;
			}
			return;
		}
		if (planner.waitFrames > 0) {
			planner.waitFrames--;
			return;
		}
		jumpPos++;
		move(planner.dx * planner.speed);
		int span = Math.abs(landX - moveX);
		int done = Math.min(Math.abs(pigX - moveX), span);
		int endY = groundAt(landX);
		// velY is negated before the shift: -40 gives an arc of 10.
		int arc = planner.airborne ? -planner.velY >> 2 : planner.dy * 6 + planner.wobble * 3;
		// A parabola peaking at arc halfway is taken off the straight line: span 80, arc 20 and
		// done 40 lift the pig 20.
		pigY = moveY + (endY - moveY) * done / span
				- 4 * arc * done * (span - done) / (span * span);
		if (done == span) {
			// Snapping to landX drops any overshoot of the last step.
			pigX = landX;
			pigY = endY;
			jumpPos = -1;
			if (moveRight) {
				pass(moveCol);
			}
		}
	}

	/** The thrown chick flies at its enemy; a hit takes hit points, doubled under the pepper. */
	private void flyThrown() {
		throwFrames++;
		// 16 a frame along throwAngle at a table value of 1024; y is subtracted because screen y
		// grows downward.
		throwX += (ChickGameCanvas.cosTable(throwAngle) * 16) >> 10;
		throwY -= (ChickGameCanvas.sinTable(throwAngle) * 16) >> 10;
		chicks[3].shift(throwX, throwY, 1);
		targetObject(throwCol);
		// Only a waiting object counts, so a chick flies through one broken meanwhile.
		if (columnStates[throwCol] == 1 && ChickGameCanvas.rectsOverlap(throwX - 8, throwY - 9,
				16, 18, layout.x, layout.y, layout.width, layout.height, 2, 2)) {
			markX = ChickGameCanvas.clampCenter(throwX - 8, 16, layout.x, layout.width);
			markY = ChickGameCanvas.clampCenter(throwY - 9, 18, layout.y, layout.height);
			markFrames = 6;
			// Under pepper, effect 6, a stars enemy falls to one throw.
			objectHp[throwCol] -= effect == 6 && effectTime > 0 ? 2 : 1;
			if (objectHp[throwCol] <= 0) {
				columnStates[throwCol] = 6;
				pass(throwCol);
			}
			// A hit ends the flight this frame; a miss flies 30 frames before the chick returns.
			throwFrames = 30;
		}
		if (throwFrames >= 30) {
			throwFrames = -1;
			chicks[3].place(chickTarget(3), throwY);
		}
	}

	/** An object passed: the combo grows, the score by it, and an item takes its effect. */
	private void pass(int col) {
		passed++;
		combo++;
		if (combo > maxCombo) {
			maxCombo = combo;
		}
		// Combo 1 scores 20, each further combo 10 more, capped at 100 from combo 9.
		score += 10 + 10 * Math.min(combo, 9);
		// Row 1, the item row, is stored plus one.
		if (objectRows[col] == 2) {
			int id = objectValues[col];
			if (id <= 5) {
				score += id == 0 ? 10 : 20 * id;
			} else if (id <= 8) {
				effect = id;
				effectTime = itemTime;
			} else {
				lives = Math.min(maxLives, lives + (id == 9 ? 1 : 3));
			}
		}
	}

	/**
	 * A hit shakes the screen and breaks the combo; it takes two heart cells, one under the
	 * shield and none under the angel. With no cells left, the chicks fall.
	 */
	private void hit() {
		combo = 0;
		shake = 8;
		game.sound.playSound("hit.mid", 2);
		if (effectTime > 0 && effect == 7) {
			return;
		}
		lives -= effectTime > 0 && effect == 8 ? 1 : 2;
		if (lives <= 0) {
			lives = 0;
			state = 1005;
			jumpPos = -1;
			endFrames = 0;
		}
	}

	/** Moves the pig along the run, and the background layers by a half and a quarter. */
	private void move(int step) {
		pigX += facing == 0 ? step : -step;
		int back = facing == 0 ? -(step >> 1) : step >> 1;
		// Wrapped into (-span, 0]: with span 570, -575 becomes -5, provided a step stays under the
		// span.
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
	 * Ends the stage: a cleared adventure keeps its best rank and opens the next slot or world,
	 * a challenge keeps its best score and combo; the points grow by the score either way, and
	 * the save is written.
	 */
	private void finish(boolean cleared) {
		state = 1002;
		this.cleared = cleared;
		// The rank grows with the share of objects passed: all of them give 5.
		rank = total == 0 ? 5 : 1 + passed * 4 / total;
		resultCommand = 1;
		if (mode <= 3) {
			resultCommand = 2;
			// Challenges 0..3 keep their bests in slots 1..4.
			if (score > game.bestScores[mode + 1]) {
				game.bestScores[mode + 1] = score;
			}
			if (maxCombo > game.bestCombos[mode + 1]) {
				game.bestCombos[mode + 1] = maxCombo;
			}
		} else if (cleared) {
			int index = world * 12 + slot;
			if (rank > game.stageRanks[index]) {
				game.stageRanks[index] = (byte) rank;
			}
			// Only clearing the newest open stage advances progress; replaying an older one can
			// only raise its rank.
			if (world == game.newestWorld && slot == game.newestStage) {
				if (slot == ChickGameCanvas.stageRowCounts[world] - 1) {
					game.newestWorld++;
					game.newestStage = 0;
					resultCommand = world == 8 ? 3 : 4;
				} else {
					game.newestStage++;
				}
			}
		}
		// Score 1000 with factor 6 gains 1200.
		gained = score * factor / 5;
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
			int bottom = Math.max(left, right);
			// The triangle fills under a slope down to the level of its lower end; the rect fills
			// from there to the screen's bottom.
			graphics.fillTriangle(x, left, x + 20, right, left < right ? x : x + 20, bottom);
			graphics.fillRect(x, bottom, 20, game.height);
		}
	}

	private int viewX() {
		// The pig sits a third in from the side it comes from, leaving two thirds of the view
		// ahead.
		return facing == 0 ? pigX - game.width / 3 : pigX - game.width * 2 / 3;
	}

	/** Waiting objects stand on their columns; passed or broken ones lie flat (second cell). */
	private void drawObjects(Graphics graphics) {
		int viewX = viewX();
		int last = columnAt(viewX + game.width + 40);
		// 40 extra on each side keeps objects wider than a column drawn while partly on screen.
		for (int col = columnAt(viewX - 40); col <= last; col++) {
			int row = objectRows[col] - 1;
			if (row < 0 || (row == 1 && columnStates[col] == 6)) {
				continue;
			}
			targetObject(col);
			Image image = row == 1 ? game.itemImages[objectValues[col]] : objectImages[row];
			int cell = columnStates[col] == 6 ? layout.width : 0;
			game.drawImageClipped(graphics, image, layout.x - viewX, layout.y + scrollBase, cell,
					row == 4 ? objectValues[col] * layout.height : 0, layout.width, layout.height);
		}
		// The hint shows the right key once the pig has passed the move's press point.
		if (nextCol >= 0 && jumpPos < 0
				&& (facing == 0 ? pigX >= planner.x : pigX <= planner.x)) {
			int row = objectRows[nextCol] - 1;
			targetObject(nextCol);
			int x = layout.x + (layout.width >> 1);
			int y = layout.y - 10;
			// Items, swings, stairs and enemies half in the ground take their hint point from the
			// layout.
			if (row == 1 || row == 2 || row == 3 || row == 5) {
				x = layout.hintX;
				y = layout.hintY;
			}
			game.drawImageClipped(graphics, hintImage, x - 8 - viewX, y - 8 + scrollBase,
					rightKey(nextCol) << 4, 0, 16, 16);
		}
		if (markFrames > 0) {
			ChickGameCanvas.drawImage(graphics, markImage, markX - viewX, markY + scrollBase, 3);
		}
	}

	private void drawActors(Graphics graphics) {
		int viewX = viewX();
		int row = facing * 18;
		// Lane 3 is drawn first, so lane 0 lies on top.
		for (int i = 3; i >= 0; i--) {
			Chick chick = chicks[i];
			int x = chick.position - 8 - viewX;
			int y = chick.altitude - 8 + scrollBase;
			// From frame 9 on the fly sheet's 18-wide cells are used; the walk sheet's are 16
			// wide.
			if (chick.frame >= 9) {
				game.drawImageClipped(graphics, chickFlyImage, x, y, walkFrames[chick.frame] * 18,
						row, 18, 18);
			} else {
				game.drawImageClipped(graphics, chickImage, x, y, walkFrames[chick.frame] << 4, row,
						16, 18);
			}
		}
		int x = pigX - 12 - viewX;
		int y = pigY - 31 + scrollBase;
		if (throwFrames >= 0 && throwFrames < 4) {
			game.drawImageClipped(graphics, throwImage, x, y, walkFrames[29 + throwFrames] * 26,
					facing * 31, 26, 31);
		} else {
			game.drawImageClipped(graphics, pigImage, x, y, walkFrames[timer & 7] * 25,
					facing * 31, 25, 31);
		}
		if (equipId >= 0) {
			int kind = slopeAt(columnAt(pigX));
			game.drawImageClipped(graphics, equipImage, x + layoutOffsetsX[kind][equipId], y
					+ layoutOffsetsY[kind][equipId], equipId << 4, 0, 16, 16);
		}
	}

	private void drawHud(Graphics graphics) {
		// Each 20-wide heart holds two cells; an odd count draws the left 10 of the last one, so 5
		// lives show two and a half hearts.
		for (int i = 0; i < lives; i += 2) {
			game.drawImageClipped(graphics, game.itemImages[9], 4 + i * 10, 4, 0, 0,
					lives - i > 1 ? 20 : 10, 19);
		}
		game.drawNumberRight(graphics, game.numScore, score, game.width - 4, 4);
		game.drawNumberLeft(graphics, game.numScore, combo, 4, 26);
		if (effectTime > 0) {
			ChickGameCanvas.drawImage(graphics, game.itemImages[effect], game.width >> 1, 4, 17);
			graphics.setColor(0xff0000);
			// 24 wide at a full itemTime: 50 of 100 frames gives 12.
			graphics.fillRect((game.width >> 1) - 12, 30, effectTime * 24 / itemTime, 3);
		}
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
		TextRenderer.drawString(graphics, mode <= 3 ? "\u6e38\u620f\u7ed3\u675f"
				: (cleared ? "\u8fc7\u5173\u6210\u529f" : "\u8fc7\u5173\u5931\u8d25"), x, top + 14);
		TextRenderer.drawString(graphics, "\u5f97\u5206 " + score + "  \u8fde\u51fb " + maxCombo,
				x, top + 36);
		TextRenderer.drawString(graphics, "\u70b9\u6570 +" + gained, x, top + 56);
		if (mode <= 3) {
			TextRenderer.drawString(graphics, "\u6700\u9ad8\u5206 " + game.bestScores[mode + 1], x,
					top + 80);
		} else {
			TextRenderer.drawString(graphics, "\u8bc4\u4ef7", x, top + 80);
			// Rank 5 is the first 17-wide cell, rank 1 the fifth.
			game.drawImageClipped(graphics, rankImage, x + 40, top + 78, (5 - rank) * 17, 0, 17,
					17);
		}
		game.drawSoftKeys(graphics, 0, 1, 0);
	}

	ChickGameCanvas game;
	Image titleImage;
	private Image throwImage;
	private Image hintImage;
	private Image markImage;
	private Image equipImage;
	private Image[] objectImages = new Image[6];
	private ItemLayout layout;
	private JumpPlanner planner;
	private Image pigImage;
	private Image chickImage;
	private Image chickFlyImage;
	private Image rankImage;
	private Random random;
	Chick[] chicks = new Chick[4];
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
	int[] objectRows;
	int[] objectValues;
	int[] objectHp;
	int nextCol;
	int pigX;
	int pigY;
	int lives;
	int maxLives;
	int score;
	int combo;
	int maxCombo;
	int passed;
	int total;
	int effect;
	int effectTime;
	int itemTime;
	int factor;
	int equipId = -1;
	private int shake;
	private int moveCol;
	private int moveX;
	private int moveY;
	private int takeoffX;
	private int landX;
	private boolean moveRight;
	private int throwFrames;
	private int throwCol;
	private int throwX;
	private int throwY;
	private int throwAngle;
	private int markFrames;
	private int markX;
	private int markY;
	int rank;
	int gained;
	private int endFrames;
	private int resultCommand;
	private int menuCursor;
	private boolean menuOpen;
	private boolean helpOpen;
	private boolean cleared;

	/**
	 * The objects, by row: ground obstacle, item, swing, stairs, enemy, enemy half in the
	 * ground. KINDS gives each its ItemLayout kind; MOVES the action (20..38) each of the keys
	 * 2, 5 and 8 makes against it.
	 */
	private static final int[] CHALLENGE_ROWS = { 0, 2, 3 };
	private static final int[] KINDS = { 5, 6, 10, 12, 13, 11 };
	private static final int[][] MOVES = { { 21, 24, 22 }, { 25, 20, 35 }, { 27, 28, 36 },
			{ 29, 30, 38 }, { 31, 32, 33 }, { 34, 23, 37 } };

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
