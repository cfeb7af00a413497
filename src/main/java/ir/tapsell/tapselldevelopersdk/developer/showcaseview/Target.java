/*
 * Implementations describe what a showcase clears, either a rectangle or a circle around a point,
 * with isRect choosing which of the two values applies.
 */
package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.graphics.Point;
import android.graphics.Rect;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * The area a {@link ShowcaseView} leaves clear, in window coordinates
 */
public interface Target extends NoProguard {

    /**
     * Nothing highlighted: the point lies far off screen and the rect is empty.
     */
    Target NONE = new Target() {
        @Override
        public Point getPoint() {
            // A new Point on every call, so a caller that changes it does not change what NONE
            // returns next time.
            return new Point(1000000, 1000000);
        }

        @Override
        public Rect getRect() {
            // An empty Rect with every edge zero, also new on every call.
            return new Rect();
        }

        @Override
        public boolean isRect() {
            return false;
        }
    };

    /**
     * Centre of the circle that is left clear
     */
    Point getPoint();

    /**
     * Rectangle that is left clear when {@link #isRect()} is true
     */
    Rect getRect();

    /**
     * true to clear {@link #getRect()}, false to clear a circle around {@link #getPoint()}
     */
    boolean isRect();
}
