package ir.tapsell.tapselldevelopersdk.developer;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.CheckProductStateThread;
import ir.tapsell.tapselldevelopersdk.utils.ConsumeProductThread;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

/**
 * Singleton front over TapsellPreferences and the product background threads. It uses the activity
 * captured when getInstance first runs.
 */
public class TapsellDeveloperInfo implements NoProguard {
	private static TapsellDeveloperInfo _instance;
	/**
	 * Set only when the first instance is built, so later activities are never picked up. An
	 * instance made through the public constructor alone leaves this unset.
	 */
	private static Context context;
	private PurchaseNotifier purchaseNotifier;


	/**
	 * Uses Unity's activity at call time, not the stored context.
	 */
	public static void startActivity(){

		Intent intent = new Intent(UnityPlayer.currentActivity, FirstPage.class);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * Instantiates a new tapsell developer info.
	 */
	public TapsellDeveloperInfo(){
		// Ensures getPurchaseNotifier returns a notifier until something else replaces it.
		setPurchaseNotifier(new DefaultPurchaseNotifier());
	}

	/**
	 * Gets the single instance of TapsellDeveloperInfo.
	 *
	 * @return single instance of TapsellDeveloperInfo
	 */
	public static TapsellDeveloperInfo getInstance(){
		if(_instance == null) {
			context = UnityPlayer.currentActivity;
			_instance = new TapsellDeveloperInfo();
		}

		return _instance;
	}


	/**
	 * Checks if is product purchased and not consumed.
	 *
	 * @param sku the sku
	 * @param callback the callback
	 */
	public void isProductPurchasedAndNotConsumed(String sku,CheckProductsStateInterface callback){
		// Each call starts a new thread and returns at once. The answer arrives through the
		// callback.
		new CheckProductStateThread(sku,callback).start();
	}

	/**
	 * Consume product.
	 */
	public void consumeProduct(String sku){
		// Runs on a new thread per call and returns before consumption finishes.
		new ConsumeProductThread(sku).start();

	}


	/**
	 * Adds the hidden sku.
	 *
	 * @param sku the sku
	 */
	public void addHiddenSku( String sku ) {
		TapsellPreferences.getInstance(context).hideSku(sku);
	}

	/**
	 * Removes the hidden sku.
	 *
	 * @param sku the sku
	 */
	public void removeHiddenSku( String sku ) {
		TapsellPreferences.getInstance(context).unhideSku(sku);
	}

	/**
	 * Gets the developer key.
	 *
	 * @return the developer key
	 */
	public String getDeveloperKey() {
		return TapsellPreferences.getInstance(context).getDeveloperKey( );
	}

	/**
	 * Sets the developer key.
	 *
	 * @param developerKey the new developer key
	 */
	public void setDeveloperKey( String developerKey ) {
		TapsellPreferences.getInstance(context).setDeveloperKey(developerKey);
	}


	/**
	 * Gets the purchase notifier.
	 *
	 * @return the purchase notifier
	 */
	public PurchaseNotifier getPurchaseNotifier( ) {
		return purchaseNotifier;
	}

	/**
	 * Sets the purchase notifier.
	 *
	 * @param purchaseNotifier the new purchase notifier
	 */
	public void setPurchaseNotifier( PurchaseNotifier purchaseNotifier ) {
		this.purchaseNotifier = purchaseNotifier;
	}


	/**
	 * Checks if is hidden sku.
	 *
	 * @param sku the sku
	 * @return true, if is hidden sku
	 */
	public boolean isHiddenSku( String sku ) {
		// The stored context is passed both to get the preferences and to the check itself.
		return TapsellPreferences.getInstance( context ).isSkuHidden( sku, context );
	}

	/**
	 * Sets the current product.
	 *
	 * @param sku the new current product
	 */
	public void setCurrentProduct( String sku ) {
		TapsellPreferences.getInstance( context ).setCurrentProduct(sku);
	}

	/**
	 * Removes the current product.
	 */
	public void removeCurrentProduct( ) {
		TapsellPreferences.getInstance( context ).clearCurrentProduct( );
	}
}
