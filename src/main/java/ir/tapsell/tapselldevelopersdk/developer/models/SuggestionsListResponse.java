/*
 * Extends the profile status response with the offered call-to-actions and their flags. After
 * deserialization, initSuggestions must run first so that each item derives its strategies. filter
 * then depends on those derived fields, and shuffleSuggestions may reorder what remains.
 * availableProductItems is inherited from the parent class.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SuggestionsListResponse extends ProfileStatusResponse implements NoProguard {
    @SerializedName("suggestions")
    private List<SuggestedCallToActionsItem> suggestions;

    @SerializedName("ctaDisabled")
    private Boolean ctaDisabled;

    @SerializedName("ctaDisabledMessage")
    private String ctaDisabledMessage;

    @SerializedName("awardedCoin")
    private Integer awardedCoin;

    public SuggestionsListResponse() {
        setSuggestions(new ArrayList<SuggestedCallToActionsItem>());
    }

    public List<SuggestedCallToActionsItem> getSuggestions() {
        return suggestions;
    }

    /**
     * Removes entries in place through iterator.remove, which avoids
     * ConcurrentModificationException. The first pass drops suggestions whose preCheck fails.
     */
    public void filter(Context context) {
        for (Iterator<SuggestedCallToActionsItem> iterator = suggestions.iterator(); iterator.hasNext(); ) {
            if (!iterator.next().preCheck(context)) {
                iterator.remove();
            }
        }

        for (Iterator<AvailableProductItem> iterator = availableProductItems.iterator(); iterator.hasNext(); ) {
            AvailableProductItem availableProductItem = iterator.next();
            // && binds tighter than ||, so a product is removed if it is hidden, or if a current
            // product is stored and differs from it. For example, with current product "gold" and
            // items "gold" and "silver", only "gold" remains, unless it is hidden.
            if (TapsellDeveloperInfo.getInstance().isHiddenSku(availableProductItem.getSku()) ||
                    TapsellPreferences.getInstance(context).hasCurrentProduct() &&
                    !TapsellPreferences.getInstance(context).getCurrentProduct().equals(
                            availableProductItem.getSku())) {
                iterator.remove();
            }
        }
    }

    public void setSuggestions(List<SuggestedCallToActionsItem> suggestions) {

        this.suggestions = suggestions;
    }

    /**
     * Must come before filter, because preCheck reads preCheckStrategy and the package fields that
     * init derives.
     */
    public void initSuggestions() {
        for (SuggestedCallToActionsItem item : suggestions)
            item.init();
    }


    /**
     * Linear scan comparing each product's sku with equals; returns false on an empty list.
     */
    public boolean containsProduct(String sku) {
        for (AvailableProductItem availableProductItem : availableProductItems) {
            if (availableProductItem.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public Boolean getCtaDisabled() {
        return ctaDisabled;
    }

    public void setCtaDisabled(Boolean ctaDisabled) {
        this.ctaDisabled = ctaDisabled;
    }

    public String getCtaDisabledMessage() {
        return ctaDisabledMessage;
    }

    public void setCtaDisabledMessage(String ctaDisabledMessage) {
        this.ctaDisabledMessage = ctaDisabledMessage;
    }

    /**
     * Shuffles in place with a Random seeded by the current time in milliseconds, so calls made in
     * different milliseconds give different orders.
     */
    public void shuffleSuggestions() {
        Collections.shuffle(suggestions, new Random(new Date().getTime()));
    }

    public Integer getAwardedCoin() {
        return awardedCoin;
    }

    public void setAwardedCoin(Integer awardedCoin) {
        this.awardedCoin = awardedCoin;
    }
}
