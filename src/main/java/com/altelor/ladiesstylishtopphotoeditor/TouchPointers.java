package com.altelor.ladiesstylishtopphotoeditor;

import android.view.MotionEvent;

/**
 * Tracks up to maxPointers touches by pointer id. startPoints holds the latest position and
 * lastPoints the one before it.
 */
public class TouchPointers {

	private final int maxPointers;
	private final Vector2D startPoints[];
	private final Vector2D lastPoints[];

	public TouchPointers(int pointers) {
		maxPointers = pointers;
		startPoints = new Vector2D[maxPointers];
		lastPoints = new Vector2D[maxPointers];
	}

	public boolean isPointerDown(int index) {
		return startPoints[index] != null;
	}

	public int countActivePointers() {
		int activePointers = 0;
		for (Vector2D each : startPoints) {
			if (each != null) {
				activePointers += 1;
			}
		}
		return activePointers;
	}

	/**
	 * This gives the latest minus the previous position. It is zero on a pointer's first event or
	 * when the pointer is up.
	 */
	public Vector2D getPointerMovement(int index) {
		if (isPointerDown(index)) {
			Vector2D from = lastPoints[index] != null ? lastPoints[index] : startPoints[index];
			return Vector2D.subtract(startPoints[index], from);
		} else {
			return new Vector2D();
		}
	}

	private static Vector2D subtractPoints(Vector2D one, Vector2D two) {
		if (one == null || two == null) {
			throw new RuntimeException("can't do this on nulls");
		}
		return Vector2D.subtract(two, one);
	}

	public Vector2D getPointDifference(int one, int two) {
		return subtractPoints(startPoints[one], startPoints[two]);
	}

	public Vector2D getMovedDifference(int one, int two) {
		if (lastPoints[one] == null || lastPoints[two] == null)
			return subtractPoints(startPoints[one], startPoints[two]);
		return subtractPoints(lastPoints[one], lastPoints[two]);
	}

	public void update(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The lifted pointer's index, taken from the action, gives its id, whose slot is cleared.
		if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
			int id = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			startPoints[id] = lastPoints[id] = null;
		} else {
			for (int id = 0; id < maxPointers; id++) {
				// Arrays are indexed by pointer id. A slot whose id the event does not hold is up.
				int index = event.findPointerIndex(id);
				if (index != -1) {
					Vector2D vector = new Vector2D(event.getX(index), event.getY(index));
					if (startPoints[id] == null) {
						startPoints[id] = vector;
					} else {
						// The previous position is saved before startPoints is overwritten.
						if (lastPoints[id] != null) {
							lastPoints[id].copyFrom(startPoints[id]);
						} else {
							lastPoints[id] = new Vector2D(startPoints[id]);
						}
						Vector2D distance = Vector2D.subtract(startPoints[id], vector);
						// Jumps of 64 px or more move nothing: a 70 px leap between events gives no
						// movement, and tracking goes on from where it landed.
						if (distance.length() >= 64.0f) {
							lastPoints[id].copyFrom(vector);
						}
						startPoints[id].copyFrom(vector);
					}
				} else {
					startPoints[id] = lastPoints[id] = null;
				}
			}
		}
	}
}
