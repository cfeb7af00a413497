package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * A target that points to a {@link View}
 */

public class ViewTarget implements NoProguard, Target {

    private final View mView;
    /**
     * Set only by the first constructor; the id-based constructor leaves it false, so that target
     * is drawn as a circle.
     */
    private boolean isRect;


    /**
     * Constructor
     *
     * @param view view view that will be used as a target for ShowcaseView
     * @param isRect true if target area should be rectangular, else area will be circle
     */
    public ViewTarget(View view, boolean isRect) {
        //set the view to have focus
        view.requestFocus();
        mView = view;
        setRect(isRect);
    }

    /**
     * Constructor
     *
     * @param viewId   the id of the view you want to target
     * @param activity the activity associated with this view
     */
    public ViewTarget(int viewId, Activity activity) {
        mView = activity.findViewById(viewId);
    }


    @Override
    public Point getPoint() {
        // Window coordinates, so the point matches a showcase drawn over the whole window. Before
        // layout the width and height are 0, and the point falls on the view's corner.
        int[] location = new int[2];
        mView.getLocationInWindow(location);

        // Centre of the view. For example, location (100, 200) with size 50x31 gives (125, 215);
        // integer division drops the odd half pixel.
        int x = location[0] + mView.getWidth() / 2;
        int y = location[1] + mView.getHeight() / 2;

        return new Point(x, y);
    }

    @Override
    public Rect getRect() {
        // Same window coordinates as getPoint, so the circle centre and the rectangle always line
        // up.
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = location[0] + mView.getWidth();
        int bottom = location[1] + mView.getHeight();
        return new Rect(left, top, right, bottom);
    }

    @Override
    public boolean isRect() {
        return isRect;
    }

    public void setRect(boolean isRect) {
        this.isRect = isRect;
    }

}
