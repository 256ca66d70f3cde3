/*
 * Moves and resizes a view by touch. One finger shifts the view's translation by how far the
 * finger moved on screen. A second finger switches to pinch scaling, kept in proportion to the
 * spacing between the two fingers. The fields carry state from one event of a gesture to the next,
 * so ACTION_DOWN must come first. After a pinch starts, dragging stays off until every finger is
 * lifted.
 */
package com.velneNor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a filled frame slot's photo: one finger drags the view, two fingers scale it.
 */
public class ImageTouchListener implements View.OnTouchListener {
    /**
     * Last screen position of the dragging finger; each move adds the difference to the
     * translation and then stores the new point.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Finger spacing and view scale when the pinch began; a startDistance of 0 means no pinch is
     * active, and it also keeps the ratio below from dividing by zero.
     */
    private float startDistance;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay put while the view moves; coordinates local to the
                // view would shift under the finger with each translation.
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The drag stops for the rest of the gesture, so lifting one finger does not
                    // make the view jump.
                    dragging = false;
                    startDistance = distance(view, event);
                    startScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Example: a pinch that starts at 100 px with scale 1 and is now at 150 px
                    // gives 1 * 150 / 100 = 1.5, set on both axes so the aspect is kept.
                    float scale = startScale * distance(view, event) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (dragging) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of the fingers ends the pinch; since dragging is already false,
                // later moves of the remaining finger change nothing.
                startDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                startDistance = 0;
                break;
        }
        // Returning true, also for ACTION_DOWN, keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Distance between the first two pointers on screen: the view's own coordinates, multiplied
     * back by its current scale.
     */
    private static float distance(View view, MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
