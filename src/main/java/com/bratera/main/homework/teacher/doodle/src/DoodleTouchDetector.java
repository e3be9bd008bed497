/*
 * Feeds every touch event of the board to a pinch detector and a gesture detector and forwards
 * what they report to the controller's package-private handlers. Pinches take precedence: while
 * one is in progress, the gesture detector sees nothing. Each UP or CANCEL ends the touch in the
 * controller.
 */
package com.bratera.main.homework.teacher.doodle.src;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reads the touches of a DoodleView as taps, double taps, drags and pinches and hands them to its
 * DoodleSelectionController.
 */
public class DoodleTouchDetector {
    private final DoodleSelectionController controller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinches;

    public DoodleTouchDetector(Context context, final DoodleSelectionController controller) {
        this.controller = controller;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                controller.onDown(e.getX(), e.getY());
                // Consuming the down lets GestureDetector go on to report the scroll or taps that
                // follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                controller.onScroll(e2.getX(), e2.getY(), dx, dy);
                return true;
            }

            // Fires only once a second tap has been ruled out, so a double tap never also selects
            // through onSingleTap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                controller.onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                controller.onDoubleTap(e.getX(), e.getY());
                return true;
            }
        });
        pinches = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                controller.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        pinches.onTouchEvent(event);
        // Keeps the fingers of a pinch from also scrolling, dragging or drawing.
        if (!pinches.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Runs after both detectors and also on CANCEL, so a drag or stroke is always closed when
        // the touch ends.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            controller.onUp();
        }
        return true;
    }
}
