/*
 * Checks how TouchPointers tracks fingers across a run of MotionEvents. The events come from
 * CamFrameActivityTest.event and from a local builder that makes one-pointer events. Each test
 * calls update once per event, then reads the movement for a pointer id, the gap between two
 * pointers, or the count of active pointers.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static com.altelor.ladiesstylishtopphotoeditor.CamFrameActivityTest.event;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchPointersTest {

    @Test
    public void firstMoveAfterDownCounts() {
        TouchPointers pointers = new TouchPointers(2);
        pointers.update(event(MotionEvent.ACTION_DOWN, 100, 100));
        pointers.update(event(MotionEvent.ACTION_MOVE, 110, 95));
        // The first move is measured from the down position: 110 - 100 = 10 in x and 95 - 100 = -5
        // in y.
        assertEquals(10f, pointers.getPointerMovement(0).getPosX(), 0.01f);
        assertEquals(-5f, pointers.getPointerMovement(0).getPosY(), 0.01f);
    }

    @Test
    public void jumpOf64PixelsMovesNothingThenTrackingGoesOn() {
        TouchPointers pointers = new TouchPointers(2);
        pointers.update(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A single move of 64 pixels reports zero movement. The next move, to 170, reports 6, so
        // tracking picks up again from 164.
        pointers.update(event(MotionEvent.ACTION_MOVE, 164, 100));
        assertEquals(0f, pointers.getPointerMovement(0).length(), 0.01f);
        pointers.update(event(MotionEvent.ACTION_MOVE, 170, 100));
        assertEquals(6f, pointers.getPointerMovement(0).getPosX(), 0.01f);
    }

    @Test
    public void liftedPointerLeavesOneToDrag() {
        TouchPointers pointers = new TouchPointers(2);
        pointers.update(event(MotionEvent.ACTION_DOWN, 100, 100));
        // (1 << 8) puts index 1 in the action's pointer-index bits, so the second finger goes down
        // at x 200. The gap from pointer 0 is 200 - 100 = 100.
        pointers.update(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 200, 100));
        assertEquals(2, pointers.countActivePointers());
        assertEquals(100f, pointers.getPointDifference(0, 1).getPosX(), 0.01f);
        pointers.update(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 100, 200, 100));
        assertEquals(1, pointers.countActivePointers());
        pointers.update(event(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(0, pointers.countActivePointers());
    }

    @Test
    public void fingerLeftAfterFirstLiftIsTrackedUnderItsIdUntilUp() {
        TouchPointers pointers = new TouchPointers(2);
        pointers.update(event(MotionEvent.ACTION_DOWN, 100, 100));
        pointers.update(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 200, 100));
        // With no index bits this lifts index 0, which is pointer id 0, so only id 1 stays down.
        pointers.update(event(MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 100));
        // Pointer id 1 is now the only one, at index 0.
        pointers.update(secondFingerOnly(MotionEvent.ACTION_MOVE, 210));
        assertEquals(1, pointers.countActivePointers());
        // Movement is looked up by pointer id, even though id 1 now sits at index 0: 210 - 200 =
        // 10.
        assertEquals(10f, pointers.getPointerMovement(1).getPosX(), 0.01f);
        pointers.update(secondFingerOnly(MotionEvent.ACTION_UP, 210));
        assertEquals(0, pointers.countActivePointers());
    }

    /**
     * Builds an event with a single pointer that has id 1 and y 100. Meta and button state,
     * device, edge flags, source and flags are all 0, and both precisions are 1.
     */
    private static MotionEvent secondFingerOnly(int action, float x) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 1;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = 100;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
