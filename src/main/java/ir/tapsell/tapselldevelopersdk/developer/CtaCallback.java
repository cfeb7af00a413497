/*
 * Router calls it once per direct-ad result, with false, false and 0 for any missing extras.
 */
package ir.tapsell.tapselldevelopersdk.developer;

/**
 * Implemented by the game: told the direct ad's result, whether the server answered, whether an
 * offer was available and the coins it awarded.
 */
public interface CtaCallback {
    void onCtaResult(boolean connected, boolean available, int award);
}
