/*
 * Moves one chick along the columns of a shared GameWorld. computeLimits picks step limits from
 * the current column's kind, and advance moves position toward a target within those limits and
 * then runs the vertical motion. place and shift set the position directly. The moving methods
 * read world state such as facing, jumpPos and the column arrays, and update the chick's column
 * index and animation frame.
 */
package unnamed;

final class Chick {

	Chick(GameWorld world) {
		owner = world;
	}

	/**
	 * Each call moves at most stepUp forward, or at most -stepDown back, and snaps when the target
	 * is closer. Facing 1 mirrors the test so position decreases. For example, with stepUp 10,
	 * position 0 and target 25 give 10. computeLimits must run first, because both limits start at
	 * zero.
	 */
	final void advance(int target) {
		if (owner.facing == 0) {
			if (target - position > stepUp) {
				position += stepUp;
			} else if (target - position < stepDown) {
				position += stepDown;
			} else {
				position = target;
			}
		} else if (position - target > stepUp) {
			position -= stepUp;
		} else if (position - target < stepDown) {
			position -= stepDown;
		} else {
			position = target;
		}
		column = owner.columnAt(position);
		if (owner.mode == 0 || owner.mode == 1 || owner.state == 1005) {
			floor = owner.game.height - owner.scrollBase + 200;
		} else {
			floor = owner.surfaceY(column, position
					- GameWorld.columnX(column), owner.offset);
		}
		int kind = GameWorld.columnKind(owner.columnTypes[column]);
		// While jumpPos is non-negative, altitude is reset from the column height and the speed is
		// chosen by slope kind relative to facing.
		if (owner.jumpPos >= 0) {
			altitude = owner.heightAt(column, position
					- GameWorld.columnX(column)) - 10 - CHICK_HEIGHT;
			if ((owner.facing == 0 && kind == 0)
					|| (owner.facing == 1 && kind == 2)) {
				verticalSpeed = 14;
			} else if (kind == 1) {
				verticalSpeed = 5;
			} else {
				verticalSpeed = -2;
			}
			drag = 2;
		} else if (landing) {
			if (owner.columnStates[column] == 6) {
				kind = 1;
			}
			if ((owner.facing == 0 && kind == 0)
					|| (owner.facing == 1 && kind == 2)) {
				if (verticalSpeed < 6) {
					verticalSpeed = 9;
					drag = 2;
				}
			} else if (kind == 1) {
				if (verticalSpeed < 1) {
					verticalSpeed = 4;
					drag = 2;
				}
			} else if (verticalSpeed < -2) {
				verticalSpeed = 1;
				drag = 2;
			}
			altitude -= verticalSpeed;
			verticalSpeed -= drag;
			if (altitude < floor && owner.columnStates[column] != 2) {
				landing = false;
			}
		} else {
			// Passing floor clamps altitude to it and resets speed to -2. Otherwise drag lowers
			// speed on each call.
			if ((altitude -= verticalSpeed) >= floor) {
				altitude = floor;
				verticalSpeed = -2;
			} else {
				verticalSpeed -= drag;
			}
		}
		// Grounded frames cycle 0 to 3, with the early return skipping the reset. Frames in the
		// air cycle 9 to 12.
		if (altitude == floor && verticalSpeed <= 0) {
			frame++;
			if (frame < 4) {
				return;
			}
			frame = 0;
		} else {
			frame++;
			if (frame < 9 || frame >= 13) {
				frame = 9;
			}
		}
	}

	final void place(int position, int altitude) {
		this.position = position;
		column = owner.columnAt(this.position);
		int ground = owner.heightAt(column, this.position
				- GameWorld.columnX(column)) - 10;
		this.altitude = altitude;
		// An altitude past the ground line sets landing, so advance takes the landing branch.
		if (altitude > ground) {
			landing = true;
		}
		frame++;
		if (frame < 9 || frame >= 13) {
			frame = 9;
		}
	}

	/**
	 * Mode 0 adds offsets and mode 1 sets absolute values. Any other mode leaves position alone
	 * but still refreshes the column and frame.
	 */
	final void shift(int value, int altValue, int mode) {
		if (mode == 0) {
			position += value;
			altitude += altValue;
		} else if (mode == 1) {
			position = value;
			altitude = altValue;
		}
		column = owner.columnAt(position);
		frame++;
		if (frame < 9 || frame >= 13) {
			frame = 9;
		}
	}

	final void computeLimits() {
		if (GameWorld.columnKind(owner.columnTypes[column]) == 1) {
			stepUp = 14;
			stepDown = -6;
		} else {
			stepUp = 10;
			stepDown = -4;
		}
		if (owner.jumpPos >= 0) {
			// While jumping the forward limit doubles, for example from 10 to 20 on a column that
			// is not kind 1.
			stepUp <<= 1;
		}
	}

	GameWorld owner;
	int lane;
	int position;
	int altitude;
	int frame;
	int verticalSpeed;
	int drag;
	int tick;
	int column;
	int floor;
	private int stepDown;
	private int stepUp;
	boolean landing;

	static final int CHICK_HEIGHT = 6;
}
