/*
 * Bridges a Unity game to the ad network's suggestions API. getUserInfo and checkCtaAvailability
 * read the current Unity activity, build request parameters from stored done suggestions plus the
 * caller's filters, and POST them through HttpConnectionHelper. Replies are parsed with
 * GsonHelper's custom Gson and filtered against the activity. postPorcess then reports back
 * through UnitySendMessage to the game object named in UnityMessages, sending either the user's
 * coin amount or an availability code. showNewCta instead opens the Router activity with the same
 * filter values as extras, and getInstance hands out one shared instance.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.Router;
import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;

public class DeveloperCtaInterface  implements NoProguard{
    /**
     * Type values for checkCtaAvailability and showNewCta; in those methods 0 means no type
     * filter, while getUserInfo always sends -1.
     */
    public static final int PAY_PER_INSTALL = 1;
    public static final int PAY_PER_CHARGE = 2;
    public static final int VIDEO_PLAY = 3;
    public static final int WEB_VIEW = 4;
    public static final int TAPSELL_DIRECT_ADD_REQUEST_CODE = 2310537;
    public static final int TAPSELL_DIRECT_ADD_RESULT_CODE = 2310536;
    public static final String TAPSELL_DIRECT_AVAILABLE_RESPONSE = "TAPSELL_DIRECT_AVAILABLE_RESPONSE";
    public static final String TAPSELL_DIRECT_AWARD_RESPONSE = "TAPSELL_DIRECT_AWARD_RESPONSE";
    public static final String TAPSELL_DIRECT_CONNECTED_RESPONSE = "TAPSELL_DIRECT_CONNECTED_RESPONSE";
    private static DeveloperCtaInterface _instance;


    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static DeveloperCtaInterface getInstance() {
        if (_instance == null) {
            _instance = new DeveloperCtaInterface();
        }
        return _instance;
    }

    /**
     * Asks the suggestions endpoint for the user's state. The parameters are the stored
     * done-suggestion entries plus type -1 and requestType "1". The game receives the coin amount
     * as text, or "-1" when the request fails.
     */
    public void getUserInfo() {

        Activity context = UnityPlayer.currentActivity;
        // A raw Map so that Integer and String values can share it.
        final Map params = new HashMap();
        final Map doneSuggestions = TapsellPreferences.getInstance(context).getDoneSuggestions();
        params.putAll(doneSuggestions);
        params.put("type", -1);
        params.put("requestType", "1");
        HttpRequestSample<Void, SuggestionsListResponse> request = new HttpRequestSample<Void, SuggestionsListResponse>
                ("https://api.adnetwork.example/api/v1/suggestions/", params, "POST_BODY", context) {
            @Override
            public SuggestionsListResponse failed(int statusCode, Void input) {
                // No content on failure; postPorcess branches on the success flag and does not
                // read content in that case.
                return null;
            }

            @Override
            public SuggestionsListResponse successfull(String response, Void input) {
                final SuggestionsListResponse listResponse = GsonHelper.getCustomGson().fromJson(response, SuggestionsListResponse.class);
                listResponse.initSuggestions();
                listResponse.filter(context);
                // Once the reply is parsed, the SKUs in the string form of the "doneSuggestions"
                // entry are removed from preferences; that entry was captured before the request
                // and also went into params.
                TapsellPreferences.getInstance(context).removeSkus(doneSuggestions.get("doneSuggestions").toString());
                return listResponse;
            }

            @Override
            public void postPorcess(boolean success, SuggestionsListResponse content) {
                super.postPorcess(success, content);
                if (!success) {
                    UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME,UnityMessages.USER_INFO_METHOD, "-1");
                } else {
                    // The coin amount is sent as decimal text, so 250 becomes "250".
                    UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME,UnityMessages.USER_INFO_METHOD, content.getUserTapCoinAmount() + "");

                }

            }
        };
        HttpConnectionHelper.getInstance().makeHttpConnection(request, context);


    }


    /**
     * Asks whether any suggestion matches the filters and answers Unity with an availability code.
     * A zero type or minimumAward means no filter, and that key is left out of params. isDirect is
     * saved to preferences before the request is built.
     */
    public void checkCtaAvailability(int type, int minimumAward, boolean isDirect) {
        Activity context = UnityPlayer.currentActivity;
        TapsellPreferences.getInstance(context).setDirect(isDirect);
        final Integer minValue;
        final Integer ctaType;

        if (type == 0) {
            ctaType = null;
        } else {
            ctaType = type;
        }
        if (minimumAward != 0) {
            minValue = minimumAward;

        } else {
            minValue = null;
        }
        final Map params = new HashMap();


        final Map doneSuggestions = TapsellPreferences.getInstance(context).getDoneSuggestions();
        params.putAll(doneSuggestions);
        if (ctaType != null) {
            params.put("type", ctaType);
        }
        if (minValue != null) {
            params.put("minimumAward", minValue);
        }
        // "2" here differs from the "1" sent by getUserInfo to the same endpoint.
        params.put("requestType", "2");
        HttpRequestSample<Void, SuggestionsListResponse> request = new HttpRequestSample<Void, SuggestionsListResponse>
                ("https://api.adnetwork.example/api/v1/suggestions/", params, "POST_BODY", context) {
            @Override
            public SuggestionsListResponse failed(int statusCode, Void input) {
                return null;
            }

            @Override
            public SuggestionsListResponse successfull(String response, Void input) {
                final SuggestionsListResponse listResponse = GsonHelper.getCustomGson().fromJson(response, SuggestionsListResponse.class);
                listResponse.initSuggestions();
                listResponse.filter(context);
                TapsellPreferences.getInstance(context).removeSkus(doneSuggestions.get("doneSuggestions").toString());
                return listResponse;
            }

            @Override
            public void postPorcess(boolean success, SuggestionsListResponse content) {
                try {
                    super.postPorcess(success, content);


                    // The message carries the two state flags followed by minimumAward * 100 + type
                    if (!success) {
                        // For example, a failure with minimumAward 5 and type 2 sends "ff" + 502,
                        // giving "ff502".
                        UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME,UnityMessages.AVAILABILITY_METHOD, encodeFlags(false, false) + (minimumAward*100+type));

                    } else {
                        // Filters a second time before counting, so availability depends on the
                        // suggestions left after filtering.
                        content.filter(context);

                        // Success with at least one suggestion sends "tt502" for the same inputs;
                        // an empty list sends "tf502".
                        UnityPlayer.UnitySendMessage(UnityMessages.GAME_OBJECT_NAME,UnityMessages.AVAILABILITY_METHOD, encodeFlags(true, content.getSuggestions().size() > 0) + (minimumAward*100+type));


                    }

                } catch (Exception e) {
                    // Any exception is printed and swallowed, so Unity gets no availability
                    // message for this call.
                    e.printStackTrace();
                }


            }


        };
        HttpConnectionHelper.getInstance().makeHttpConnection(request, context);

    }

    // Encodes both flags as "t"/"f" characters, response state first
    final String encodeFlags(boolean responceState, boolean ctaAvailability) {
        String responceStateString = "";
        String ctaAvailabilityString = "";
        responceStateString += (responceState) ? "t" : "f";
        // Appends to the first character, so the result is always two characters: (true, false)
        // gives "tf".
        ctaAvailabilityString += (ctaAvailability) ? (responceStateString + "t") : (responceStateString + "f");
        return ctaAvailabilityString;
    }

    /**
     * Public and mutable; setCallback replaces it without any checks, so the last value set is the
     * one getCallback returns.
     */
    public CtaCallback callback;

    public void setCallback(CtaCallback callback) {
        this.callback = callback;
    }
    public CtaCallback getCallback() {
        return callback;
    }

    /**
     * Opens the Router activity from the current Unity activity and makes no network request. type
     * and minimumAward are added as Integer extras only when nonzero, the same zero-means-absent
     * rule as checkCtaAvailability.
     */
    public void showNewCta(int type, int minimumAward) {
        final Integer minValue = (minimumAward != 0)?minimumAward:null;
        final Integer ctaType = (type == 0)?null:type;
        Activity context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, Router.class);
        if (ctaType != null) {
            intent.putExtra("type", ctaType);
        }
        if (minValue != null) {
            intent.putExtra("minimumAward", minValue);
        }

        context.startActivity(intent);
    }

}
