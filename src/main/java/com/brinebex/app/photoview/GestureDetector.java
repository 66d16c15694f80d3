/*
 * Contract for a touch detector: feed it MotionEvents, query scaling, attach a listener.
 */
package com.brinebex.app.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
