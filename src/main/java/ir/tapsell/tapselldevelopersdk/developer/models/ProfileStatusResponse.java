package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ProfileStatusResponse.
 */
public class ProfileStatusResponse implements NoProguard {

    /**
     * Stays 0 when the JSON has no userTapCoinAmount.
     */
    @SerializedName("userTapCoinAmount")
    private int userTapCoinAmount;

    /** Instantiates a new profile status response with an empty product list. */
    public ProfileStatusResponse() {
        super();
        // Starts as an empty list so the getter is not null, unless parsing or the setter replaces
        // it with null.
        this.setAvailableProductItems(new ArrayList<AvailableProductItem>());
    }

    /**
     * Gets the user tap coin amount.
     *
     * @return the userTapCoinAmount
     */
    public int getUserTapCoinAmount() {
        return userTapCoinAmount;
    }

    /**
     * Sets the user tap coin amount.
     *
     * @param userTapCoinAmount the userTapCoinAmount to set
     */
    public void setUserTapCoinAmount(int userTapCoinAmount) {
        this.userTapCoinAmount = userTapCoinAmount;
    }

    /** The available product items. */
    @SerializedName("availableProductItems")
    protected List<AvailableProductItem> availableProductItems;

    /**
     * Gets the available product items.
     *
     * @return the available product items
     */
    public List<AvailableProductItem> getAvailableProductItems() {
        return availableProductItems;
    }

    /**
     * Sets the available product items.
     *
     * @param availableProductItems
     *            the new available product items
     */
    public void setAvailableProductItems(List<AvailableProductItem> availableProductItems) {
        // Keeps the caller's list reference, so later changes to that list show up here.
        this.availableProductItems = availableProductItems;
    }
}
