/*
 * ProductAdapter calls it after each successful purchase post.
 */
package ir.tapsell.tapselldevelopersdk.developer;

/**
 * Told the sku of each product the user buys on the offer wall.
 */
public interface PurchaseNotifier {
    void onProductPurchased(String sku);
}
