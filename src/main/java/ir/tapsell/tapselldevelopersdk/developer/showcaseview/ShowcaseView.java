/*
 * Draws a full-window dimming layer with a clear hole over the current Target, and lays a centred
 * text and a bottom-right button on top. Callers build it, add it with insertShowcaseView, then
 * set the target, text, button text and listener. setTarget and setStyle invalidate the view, so
 * the next draw picks up the change. dispatchDraw paints the dim and the hole into a cached
 * off-screen bitmap before the children draw, and onTouchEvent swallows every other touch. hide()
 * only sets it to GONE, so it stays in the decor view.
 */
package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Overlay that dims the whole window except the target, with a content text and one button
 */
public class ShowcaseView extends RelativeLayout implements NoProguard {

    /**
     * Used until setStyle finds a colorBackground in the style.
     */
    private static final int DEFAULT_DIM_COLOR = 0xB0000000;
    /**
     * Radius of the hole for point targets, in raw pixels, not scaled by density like the dp
     * margins.
     */
    private static final int CIRCLE_RADIUS = 94;
    /**
     * Sorted by attribute id (colorBackground < textColor), as obtainStyledAttributes expects.
     */
    private static final int[] STYLE_ATTRS = {android.R.attr.colorBackground, android.R.attr.textColor};

    private final TextView textView;
    private final Button button;
    /**
     * The constructor gives this paint CLEAR mode, so whatever it draws becomes transparent pixels
     * in the overlay bitmap.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused buffer for getLocationInWindow, so no array is made per frame.
     */
    private final int[] location = new int[2];
    /**
     * Never null, because setTarget maps null to Target.NONE; dispatchDraw calls it without
     * checks.
     */
    private Target target = Target.NONE;
    private int dimColor = DEFAULT_DIM_COLOR;
    /**
     * Cached overlay, rebuilt only when the view's size changes.
     */
    private Bitmap bitmap;

    /**
     * Constructor
     *
     * @param activity     Activity the overlay is shown in
     * @param useDecorView kept for the builder; the view is always inserted into the decor view
     */
    public ShowcaseView(Activity activity, boolean useDecorView) {
        super(activity);
        setWillNotDraw(false);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 16dp in pixels, e.g. 32 at density 2.0.
        int margin = dp(16);

        textView = new TextView(activity);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.setMargins(margin, margin, margin, margin);
        addView(textView, textParams);

        button = new Button(activity);
        button.setTextColor(0xFFFFFFFF);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(button, buttonParams);
    }

    /**
     * Adds the view over the whole window of the activity
     */
    public static void insertShowcaseView(ShowcaseView view, Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTarget(Target target) {
        this.target = target == null ? Target.NONE : target;
        invalidate();
    }

    public void setContentText(CharSequence text) {
        textView.setText(text);
    }

    public void overrideButtonClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Replaces the button's whole layout params, dropping the default bottom-right rules and
     * margins.
     */
    public void setButtonPosition(RelativeLayout.LayoutParams layoutParams) {
        button.setLayoutParams(layoutParams);
    }

    /**
     * Reads textColor (text and button) and colorBackground (dim colour) from the style; a 0 id
     * is ignored and missing attributes keep the defaults.
     */
    public void setStyle(int styleResId) {
        if (styleResId == 0) {
            return;
        }
        // Indices below follow STYLE_ATTRS: 0 is colorBackground and 1 is textColor.
        TypedArray a = getContext().obtainStyledAttributes(styleResId, STYLE_ATTRS);
        try {
            if (a.hasValue(0)) {
                dimColor = a.getColor(0, DEFAULT_DIM_COLOR);
            }
            if (a.hasValue(1)) {
                int textColor = a.getColor(1, 0xFFFFFFFF);
                textView.setTextColor(textColor);
                button.setTextColor(textColor);
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if a colour read throws.
            a.recycle();
        }
        invalidate();
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skipped at zero size, because Bitmap.createBitmap rejects a zero width or height.
        if (width > 0 && height > 0) {
            // A new ARGB_8888 bitmap is made on the first draw and after each size change;
            // otherwise the old one is painted over.
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas overlay = new Canvas(bitmap);
            // SRC mode replaces every pixel, so last frame's hole is filled again before the new
            // one is cut.
            overlay.drawColor(dimColor, PorterDuff.Mode.SRC);
            // Targets give window coordinates; shift them into this view's coordinates.
            getLocationInWindow(location);
            if (target.isRect()) {
                // The Rect is copied before it is offset, so the target's own Rect is left
                // unchanged.
                Rect rect = new Rect(target.getRect());
                rect.offset(-location[0], -location[1]);
                overlay.drawRect(rect, clearPaint);
            } else {
                Point point = target.getPoint();
                // Example: a point at window (300, 500) with this view at window (0, 60) clears a
                // 94 px circle around (300, 440).
                overlay.drawCircle(point.x - location[0], point.y - location[1], CIRCLE_RADIUS, clearPaint);
            }
            // The overlay goes down first, then super.dispatchDraw draws the text and button over
            // it.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Consumes every touch that the button does not take, so the screen below is not clicked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private int dp(int value) {
        // The cast truncates, e.g. 16dp at density 1.5 gives 24, and 1dp at 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
