// Stand-in for com.github.chrisbanes.photoview.PhotoView: an ImageView that a double tap zooms through its scale levels.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float[] levels = {1f, 1.75f, 3f};
    private float scale = 1f;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // To the next level up, or back to the minimum from the top.
                float next = levels[0];
                for (float l : levels) {
                    if (l > scale) {
                        next = l;
                        break;
                    }
                }
                scale = next;
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /** Minimum, medium and maximum scale, rising; the image starts at scale 1, its fitted size. */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        levels = new float[]{minimumScale, mediumScale, maximumScale};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
