/*
 * Sets up the Universal Image Loader with memory and disk caching and a fade-in, styles title and
 * award text views with a bundled font, and loads remote or drawable images into ImageViews.
 * Placeholder drawables are looked up by name through ResourceHelper against Unity's current
 * activity. The context constructor, reached through getInstance, is where ImageLoader is
 * initialized, and the display methods rely on that having happened.
 */
package ir.tapsell.tapselldevelopersdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class UiProvider implements NoProguard {
	/**
	 * Created lazily by getInstance, so the context of the first call is the one that configures
	 * ImageLoader.
	 */
	private static UiProvider _instance;
	private static final String TITLE_FONT = "fonts/Yekan.ttf";
	private static final String AWARD_FONT = "fonts/Yekan.ttf";
	private static final float TITLE_TEXT_SIZE = 15.0f;
	private static final float AWARD_TEXT_SIZE = 10.0f;
	private UiConfig uiConfig;

	/**
	 * Only sets a default UiConfig and does not initialize ImageLoader, so the display methods
	 * depend on the context constructor having run first.
	 */
	public UiProvider() {
		uiConfig = new UiConfig();
	}

	public void setTitleTextStyle(TextView titleTextView) {
		// A new Typeface is loaded from the view's own context assets on every call; setTextSize
		// with a float uses scaled-pixel units, so 15 means 15sp.
		Typeface tf = Typeface.createFromAsset(titleTextView.getContext().getAssets(), TITLE_FONT);
		titleTextView.setTypeface(tf);
		titleTextView.setTextSize(TITLE_TEXT_SIZE);
	}

	public void setAwardTextStyle(TextView awardTextView) {
		Typeface tf = Typeface.createFromAsset(awardTextView.getContext().getAssets(), AWARD_FONT);
		awardTextView.setTypeface(tf);
		awardTextView.setTextSize(AWARD_TEXT_SIZE);
	}

	public UiProvider(Context context) {
		DisplayImageOptions.Builder options = getDefaultDisplayOptions();

		// The default options built below become ImageLoader's defaults for any display call that
		// passes none.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options.build()).build();

		ImageLoader.getInstance().init(config);

		setUiConfig(new UiConfig());
	}

	public static UiProvider getInstance(Context context) {
		if (_instance == null) {
			_instance = new UiProvider(context);
		}

		return _instance;
	}

	public int getMainIconResId() {
		int res;
		// Every theme value resolves the same "logo_offerwall" drawable by name.
		switch (uiConfig.getTheme()) {
		case 1:
			res = ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "logo_offerwall");
			break;
		case 2:
			res = ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "logo_offerwall");
			break;
		default:
			res = ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "logo_offerwall");
			break;
		}

		return res;
	}

	public static DisplayImageOptions.Builder getDefaultDisplayOptions() {
		// Each image is cached in memory and on disk; the 300 ms fade runs only for images loaded
		// from the network, not from the disk or memory cache.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(300, true, false, false));
	}

	public void showLogo(String logoAddress, ImageView logoImageView) {
		if (logoImageView != null) {
			// The logo drawable is shown while loading, for an empty URI and on failure; a null
			// view makes the call do nothing.
			DisplayImageOptions options = getDefaultDisplayOptions().showImageForEmptyUri(getMainIconResId()).showImageOnFail(getMainIconResId()).showImageOnLoading(getMainIconResId()).build();

			ImageLoader.getInstance().displayImage(logoAddress, logoImageView, options);
		}
	}

	public void showBeautifulLogo(String logoAddress, ImageView logoImageView) {
		if (logoImageView != null) {
			DisplayImageOptions options = getDefaultDisplayOptions()
					.showImageForEmptyUri(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
					.showImageOnFail(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
					.showImageOnLoading(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy")).build();

			ImageLoader.getInstance().displayImage(logoAddress, logoImageView, options);
		}
	}

	public void showDrawable(int resId, ImageView logoImageView) {
		if (logoImageView != null) {
			DisplayImageOptions options = getDefaultDisplayOptions()
					.showImageForEmptyUri(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
					.showImageOnFail(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
					.showImageOnLoading(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy")).build();

			ImageLoader.getInstance().displayImage("drawable://" + resId, logoImageView, options);
		}
	}

	private void setUiConfig(UiConfig uiConfig) {
		this.uiConfig = uiConfig;
	}
}
