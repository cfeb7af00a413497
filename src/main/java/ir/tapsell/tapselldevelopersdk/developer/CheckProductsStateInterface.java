/*
 * Callback through which the game learns a product's state. The two flags tell no answer apart
 * from a negative answer.
 */
package ir.tapsell.tapselldevelopersdk.developer;

/**
 * Implemented by the game: told whether the server answered for the sku and, if so, whether the
 * product was bought and not consumed yet.
 */
public interface CheckProductsStateInterface {
    void onProductState(String sku, boolean serverAnswered, boolean purchasedAndNotConsumed);
}
