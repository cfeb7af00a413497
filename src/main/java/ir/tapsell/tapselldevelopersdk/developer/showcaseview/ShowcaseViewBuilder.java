package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;

/**
 * Builder for {@link ShowcaseView}
 */
public class ShowcaseViewBuilder {

    private final Activity activity;
    final ShowcaseView showcaseView;

    /**
     * Constructor
     *
     * @param activity Activity, where ShowcaseView will be displayed
     */
    public ShowcaseViewBuilder(Activity activity) {
        this(activity, false);
    }

    /**
     * useDecorView is passed straight to ShowcaseView. The one-argument constructor uses false.
     */
    public ShowcaseViewBuilder(Activity activity, boolean useDecorView) {
        this.activity = activity;
        this.showcaseView = new ShowcaseView(activity, useDecorView);
        // The view starts with Target.NONE, so it always has a target even if setTarget is never
        // called.
        showcaseView.setTarget(Target.NONE);
    }

    /**
     * Finalise the ShowcaseView
     */
    public ShowcaseView build() {
        // This attaches the view to the activity given to the constructor. Setters called after
        // build act on the view that is already shown.
        ShowcaseView.insertShowcaseView(showcaseView, activity);
        return showcaseView;
    }

    /**
     * Set the content text of the showcase
     *
     * @param textResourceId String resource id
     * @return This {@link ShowcaseViewBuilder} object to allow for chaining of calls to set methods.
     */
    public ShowcaseViewBuilder setContentTextRes(int textResourceId) {
        // The string is resolved through UnityPlayer.currentActivity, not through the activity
        // given to the constructor, so a Unity activity must be current.
        return setContentText(UnityPlayer.currentActivity.getString(textResourceId));
    }

    /**
     * Set the content text of the showcase
     *
     * @param text CharSequence
     * @return This {@link ShowcaseViewBuilder} object to allow for chaining of calls to set methods.
     */
    public ShowcaseViewBuilder setContentText(CharSequence text) {
        showcaseView.setContentText(text);
        return this;
    }

    /**
     * Set the target of the showcase
     *
     * @param target Target to point to
     * @return This {@link ShowcaseViewBuilder} object to allow for chaining of calls to set methods.
     */
    public ShowcaseViewBuilder setTarget(Target target) {
        showcaseView.setTarget(target);
        return this;
    }


    /**
     * Set an OnClickListener to listen to clicks on this all-over view
     *
     * @param onClickListener View.OnClickListener
     * @return This {@link ShowcaseViewBuilder} object to allow for chaining of calls to set methods.
     */
    public ShowcaseViewBuilder setButtonClickListener(View.OnClickListener onClickListener) {
        showcaseView.overrideButtonClick(onClickListener);
        return this;
    }
}
