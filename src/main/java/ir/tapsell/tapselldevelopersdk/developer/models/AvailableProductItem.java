/*
 * Filled by Gson from the JSON keys sku, title and price, and read only through its getters.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * A game product that the user can buy with coins.
 */
public class AvailableProductItem implements NoProguard {

    @SerializedName("sku")
    private String sku;

    @SerializedName("title")
    private String title;

    /**
     * Price in coins. ProductAdapter uses it as the progress bar's maximum and as the cap on the
     * shown coins.
     */
    @SerializedName("price")
    private int price;

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }
}
