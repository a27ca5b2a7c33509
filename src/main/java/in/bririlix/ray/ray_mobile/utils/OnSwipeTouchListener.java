/*
 * Turns raw touch events into swipe directions. onTouch passes each event to a GestureDetector,
 * whose inner listener claims every gesture at its first down event. On a fling, the listener
 * picks the axis with the larger displacement, then chooses a direction from the sign of that
 * displacement. A fling counts only when both its distance and its velocity on that axis exceed
 * the two thresholds.
 */
package in.bririlix.ray.ray_mobile.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result is whatever the detector reports. It is true for the down event because
        // onDown claims it, so the view keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    private void onSwipeTop() {
    }

    private void onSwipeRight() {
    }

    private void onSwipeLeft() {
    }

    private void onSwipeBottom() {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance in pixels between the down event and the final event of the fling. The velocity
         * limit below is compared with the detector's velocity values.
         */
        private static final int SWIPE_THRESHOLD = 10;

        private static final int SWIPE_VELOCITY_THRESHOLD = 4;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes the detector go on to deliver onFling for this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // A tie goes to the vertical branch. For example, diffX = 30 and diffY = -30 count
                // as vertical; since 30 > 10, onSwipeTop runs if |velocityY| exceeds 4.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD){
                        if (diffX > 0){
                            onSwipeRight();
                        }
                        else{
                            onSwipeLeft();
                        }
                    }
                }
                else{
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD){
                        if (diffY > 0){
                            onSwipeBottom();
                        }
                        else{
                            onSwipeTop();
                        }
                    }
                }
                // The fling is reported as handled even when it fell below the thresholds and no
                // direction method ran.
                result = true;
            } catch (Exception exception) {
            }
            return result;
        }
    }

}
