/*
 * Binds each product to a product_item row with its title and a progress bar of coins against
 * price, and makes a tap post a purchase for the product's sku. On success, postPorcess tells the
 * registered PurchaseNotifier and asks FirstPage to refresh. On failure it shows the connection
 * error, and the response body is never read. The last view bound at position 0 is kept for
 * getFirstItemView.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product rows: title and the coins gathered toward the price. A tap buys the product with the
 * user's coins.
 */
public class ProductAdapter extends ItemsAdapter<AvailableProductItem> {
    private final FirstPage activity;
    private View firstItemView;

    public ProductAdapter(List<AvailableProductItem> products, FirstPage activity) {
        super(products, activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = row(convertView, parent, "product_item");
        final AvailableProductItem product = getItem(position);
        TextView title = (TextView) child(view, "title");
        title.setText(product.getTitle());
        UiProvider.getInstance(activity).setTitleTextStyle(title);
        ProgressBar progress = (ProgressBar) child(view, "donut_progress");
        // Max is the price and progress is the user's coins capped at it. Example: at price 100,
        // 40 coins shows 40 of 100, and 250 coins shows a full bar at 100.
        progress.setMax(product.getPrice());
        progress.setProgress(Math.min(activity.getTapcoinAmount(), product.getPrice()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase(product.getSku());
            }
        });
        if (position == 0)
            firstItemView = view;
        return view;
    }

    /**
     * On success the purchase notifier hears the sku and the wall reloads with the new coin total.
     */
    private void purchase(final String sku) {
        // The map stays empty, because the sku travels in the URL.
        Map<String, Object> params = new HashMap<String, Object>();
        HttpRequestSample<Void, Void> request = new HttpRequestSample<Void, Void>(ApiUrls.getProductPurchaseUrl(sku), params, "POST", activity) {
            @Override
            public Void successfull(String response, Void data) {
                // Both outcomes return null, so only the isSuccesful flag decides what postPorcess
                // does.
                return null;
            }

            @Override
            public Void failed(int errorCode, Void data) {
                return null;
            }

            @Override
            public void postPorcess(boolean isSuccesful, Void result) {
                super.postPorcess(isSuccesful, result);
                if (isSuccesful) {
                    TapsellDeveloperInfo.getInstance().getPurchaseNotifier().onProductPurchased(sku);
                    activity.refreshIfNeeded();
                } else {
                    activity.showConnectionError(false);
                }
            }
        };
        HttpConnectionHelper.getInstance().makeHttpConnection(request, activity);
    }

    /**
     * The row of the first product once the list has shown it, the tutorial's target.
     */
    public View getFirstItemView() {
        return firstItemView;
    }
}
