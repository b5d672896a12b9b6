package com.pelvatro.kulliyat_e_meer.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that also hands its touch events to a gesture detector.
 */
public class CustomTextView extends TextView {
    private GestureDetector gestureDetector;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * The view keeps its own handling, and takes the whole gesture so that the detector sees
     * every event of it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        return true;
    }
}
