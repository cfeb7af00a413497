/*
 * Fixed strings that link the Java side to the Unity scene. They are passed verbatim, so they must
 * match the scene's object and method names exactly.
 */
package ir.tapsell.tapselldevelopersdk;

/**
 * Names of the Unity game object and of its methods that UnitySendMessage calls.
 */
public class UnityMessages {
    public static final String GAME_OBJECT_NAME = "TapsellDeveloper";
    public static final String USER_INFO_METHOD = "NotifyUserInfo";
    public static final String AVAILABILITY_METHOD = "NotifyCtaAvailability";
    /** Told the result of consumeProduct. */
    public static final String CONSUME_METHOD = "NotifyProductConsumed";
    public static final String PURCHASE_METHOD = "NotifyProductPurchased";
}
