/*
 * Forwards each purchase to Unity as a PURCHASE_METHOD message on GAME_OBJECT_NAME, with the sku
 * as the only argument.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.UnityMessages;

/**
 * Sends the bought sku to the Unity game.
 */
public class DefaultPurchaseNotifier implements PurchaseNotifier, NoProguard {
    @Override
    public void onProductPurchased(String sku) {
        UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME, UnityMessages.PURCHASE_METHOD, sku);
    }
}
