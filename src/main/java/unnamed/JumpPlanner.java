/*
 * Precomputes one move that starts at a column. plan resets the phase counters and reads a dx/dy
 * pair from GameWorld tables, indexed by slope direction and action. It then picks a step count
 * and any per-action values, and derives either launch velocities or a shifted base point, and
 * finally a start x. plan is the only method, and its results are left in the fields.
 */
package unnamed;

final class JumpPlanner {

	JumpPlanner(GameWorld world) {
		this.world = world;
	}

	final void plan(int action, int column) {
		phase = 0;
		this.action = action;
		this.column = column;
		// direction is the column kind, mirrored to 2 - kind when facing 1, so kinds 0 and 2 swap.
		direction = GameWorld.columnKind(world.columnTypes[column]);
		if (world.facing == 1) {
			direction = 2 - direction;
		}
		stage = 0;
		waitFrames = 0;
		speed = 1;
		hitWait = 0;
		airborne = false;
		// Action codes start at 20, so an action below 20 gives a negative table index and throws.
		int index = action - 20;
		baseX = GameWorld.columnX(column) + 10;
		baseY = world.columnY[column]
				- (GameWorld.typeWidth[world.columnTypes[column]] >> 1);
		dx = GameWorld.dxTable[direction][index];
		dy = GameWorld.dyTable[direction][index];
		int steps = 20;
		if (action == 24 || action == 34) {
			airborne = true;
			steps = 35;
		} else if (action == 25 || action == 35) {
			airborne = true;
			steps = 25;
		} else if (action == 23) {
			speed = 2;
			waitFrames = 4;
		} else if (action == 26) {
			speed = 2;
			waitFrames = 4;
			airborne = true;
			steps = 40;
		} else if (action == 27) {
			steps = 29;
			if (direction == 1) {
				if (world.game.width <= 180) {
					wobble = 5;
				} else {
					wobble = 6;
				}
				wobbleDir = 0;
			} else {
				if (world.game.width <= 180) {
					wobble = 3;
					wobbleDir = 3;
				} else {
					wobble = 4;
					wobbleDir = 4;
				}
				if (direction == 2) {
					wobbleDir = -wobbleDir;
				}
			}
		} else if (action == 28) {
			steps = 30;
			if (direction == 1) {
				wobble = 3;
				wobbleDir = 5;
			} else if (direction == 0) {
				wobble = 0;
				wobbleDir = 7;
			} else {
				wobble = 7;
				wobbleDir = 0;
			}
		} else if (action == 29) {
			wobble = 5;
			wobbleDir = -14;
			period = 2;
			// steps is twice the number of period-sized chunks needed to cover the wobble. For
			// example, 14 with period 2 gives ((13 / 2) + 1) * 2 = 14.
			steps = ((Math.abs(wobbleDir) - 1) / period + 1) << 1;
		} else if (action == 30) {
			period = 6;
			steps = ((Math.abs(dy) - 1) / period + 1) << 1;
		} else if (action == 31) {
			targetY = baseY;
			targetX = baseX;
			steps = 30;
		} else if (action == 32) {
			steps = 7;
		} else if (action == 33) {
			steps = 7;
		} else if (action == 36) {
			steps = 30;
			if (direction == 1) {
				wobble = 3;
				wobbleDir = -5;
			} else if (direction == 0) {
				wobble = 7;
				wobbleDir = 0;
			} else {
				wobble = 0;
				wobbleDir = -7;
			}
		} else if (action == 37) {
			steps = 7;
			period = 5;
			// Lifts the base by dy squared over twice period; for example, dy 10 and period 5 give
			// 10.
			baseY -= dy * dy / (2 * period);
		} else if (action == 38) {
			steps = 31;
			period = 5;
		}
		// Airborne moves keep the base point and store the total displacement as velocities.
		// Grounded moves shift baseX by dx * steps toward facing and shift baseY by dy * steps.
		// When dy is zero, or the action is 30 or 38, baseY is instead snapped to the surface at
		// the new x, 5 higher for action 20.
		if (airborne) {
			velX = dx * steps;
			velY = -(dy * steps);
		} else {
			if (world.facing == 0) {
				baseX += dx * steps;
			} else {
				baseX -= dx * steps;
			}
			if (dy != 0 && action != 30 && action != 38) {
				if (action != 37) {
					baseY -= dy * steps;
				}
			} else {
				col = world.columnAt(baseX);
				baseY = world.surfaceY(col, baseX - GameWorld.columnX(col), 0);
				if (action == 20) {
					baseY -= 5;
				}
			}
		}
		// x starts at the column centre and moves against facing by a lead-in for actions 29, 23
		// and 26. It is then walked back steps times, 7 per step on kind-1 columns and 5
		// elsewhere.
		x = GameWorld.columnX(column) + 10;
		if (action == 29) {
			int offset = steps * wobble;
			if (world.facing == 0) {
				x -= offset;
			} else {
				x += offset;
			}
			steps += 2;
		} else if (action == 23) {
			int offset;
			if (direction == 1) {
				offset = 51;
			} else {
				offset = 36;
			}
			if (world.facing == 0) {
				x -= offset;
			} else {
				x += offset;
			}
			steps -= 3;
		} else if (action == 26) {
			int offset;
			if (direction == 1) {
				offset = 30;
			} else {
				offset = 21;
			}
			if (world.facing == 0) {
				x -= offset;
			} else {
				x += offset;
			}
			steps -= 3;
		}
		int stepSize;
		for (int step = 0; step < steps; step++) {
			// The column is re-read as x / 20 on each step, so x must stay inside columnTypes.
			if (GameWorld.columnKind(world.columnTypes[x / 20]) == 1) {
				stepSize = 7;
			} else {
				stepSize = 5;
			}
			if (world.facing == 0) {
				x -= stepSize;
			} else {
				x += stepSize;
			}
		}
	}

	GameWorld world;
	int action;
	int phase;
	int waitFrames;
	int stage;
	int speed;
	int direction;
	int column;
	int baseX;
	int baseY;
	int dx;
	int dy;
	int x;
	int col;
	int targetX;
	int targetY;
	int animFrame;
	int animDelay;
	int velX;
	int velY;
	int hitWait;
	int bonus;
	int score;
	int wobble;
	int wobbleDir;
	int period;
	boolean airborne;
}
