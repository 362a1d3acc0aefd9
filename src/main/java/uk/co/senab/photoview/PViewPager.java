package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The app's own ViewPager for pages of PhotoView (not part of the PhotoView library). A pinch on a
 * PhotoView page can make ViewPager's touch handling throw IllegalArgumentException ("pointerIndex
 * out of range"); such a touch is dropped instead of closing the screen.
 */
public class PViewPager extends ViewPager {

    public PViewPager(Context context) {
        super(context);
    }

    public PViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failing event is not intercepted, so it stays with the PhotoView page.
            return false;
        }
    }
}
