/*
 * Models one offered call-to-action that Gson fills by the SerializedName keys. Two server strings
 * are then turned into numeric strategies: setCompletionStrategy derives checkStrategy (plus
 * checkPack or duration), and setSuggestionValidationRule derives preCheckStrategy (plus the
 * package name and version). Gson writes fields directly, so init must run before preCheck or
 * selectItem to compute those derived fields. preCheck decides whether the item is kept on this
 * device. selectItem records the completion strategy, posts a state change to the server and, only
 * on success, opens a video page, a web view or an intent built from actionOnClick.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.ActivityCallback;
import ir.tapsell.tapselldevelopersdk.CtaDescription;
import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.ShowVideoPage;
import ir.tapsell.tapselldevelopersdk.WebViewActivity;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SuggestedCallToActionsItem implements NoProguard, Serializable {
    private static final long serialVersionUID = 3747271516234822992L;

    /**
     * Codes for checkStrategy, set by setCompletionStrategy; ASK_SERVER equals the int default 0,
     * so it is also the value when no keyword has matched.
     */
    public final static int ASK_SERVER = 0;
    public final static int ALWAYS_OK = 1;
    public final static int CHECK_PACK = 2;
    public final static int DURATION_PASSED = 3;

    /**
     * Codes for preCheckStrategy, set by setSuggestionValidationRule; PACKAGE_NOT_EXIST equals the
     * int default of 0.
     */
    public final static int PACKAGE_NOT_EXIST = 0;
    public final static int IMEI_NOT_NULL = 1;
    public final static int NONE = 2;
    public final static int PACKAGE_EXIST = 3;

    /**
     * START_ACTIVITY and START_SERVICE choose how selectItem launches the plain intent.
     * DOING_STATE is the state posted on selection; it shares the value 2 with START_SERVICE, but
     * the two are used in unrelated places.
     */
    public final static int START_ACTIVITY = 1;
    public final static int START_SERVICE = 2;
    public final static int DOING_STATE = 2;

    @SerializedName("awardCoin")
    private int awardCoin;
    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("title")
    private String title;
    @SerializedName("actionOnClick")
    private String actionOnClick;
    @SerializedName("completionStrategy")
    private String completionStrategy;
    @SerializedName("suggestionValidationRule")
    private String suggestionValidationRule;
    /**
     * Has no SerializedName, so Gson matches it by its field name.
     */
    private String todoCommand;
    @SerializedName("checkStrategy")
    private int checkStrategy;
    @SerializedName("checkPack")
    private String checkPack;
    @SerializedName("notExistingPackageName")
    private String notExistingPackageName;
    @SerializedName("existingPackageName")
    private String existingPackageName;
    @SerializedName("existingPackageVersion")
    private Integer existingPackageVersion;
    @SerializedName("preCheckStrategy")
    private int preCheckStrategy;
    @SerializedName("htmlDescription")
    private String htmlDescription;
    /**
     * Defaults to ACTION_VIEW, so a response without this key still builds a view intent from
     * actionOnClick.
     */
    @SerializedName("actionOnClickType")
    private String actionOnClickType = Intent.ACTION_VIEW;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("picUrl")
    private String picUrl;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("duration")
    private int duration;
    /**
     * Package-private and null-checked in selectItem; null or any value other than START_SERVICE
     * starts an activity.
     */
    @SerializedName("startType")
    Integer startType = START_ACTIVITY;
    @SerializedName("showDescriptionInDirect")
    private Boolean showDescriptionInDirect = false;

    /**
     * Feeds each stored value back through its setter. Only the completion and validation setters
     * compute anything, and both call contains on their argument, so a null completionStrategy or
     * suggestionValidationRule throws NullPointerException here.
     */
    public void init() {
        setSuggestionId(suggestionId);
        setCallToActionId(callToActionId);
        setTitle(title);
        setAwardCoin(awardCoin);
        setActionOnClick(actionOnClick);
        setCompletionStrategy(completionStrategy);
        setSuggestionValidationRule(suggestionValidationRule);
        setHtmlDescription(htmlDescription);
        setIconUrl(iconUrl);
        setPicUrl(picUrl);
    }

    /**
     * Accepts any string that Long.parseLong parses, including a leading sign; a 20-digit number
     * overflows long and returns false.
     */
    private boolean isInteger(String input) {
        try {
            Long.parseLong(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True only for a non-null string longer than 10 characters that parses as a long; for example
     * a 15-digit number passes, while "12345" fails on length.
     */
    private boolean isImei(String imei) {
        return imei != null && imei.length() > 10 && isInteger(imei);
    }

    /**
     * Returns whether the item should stay listed; SuggestionsListResponse.filter removes the item
     * when this is false. Only three strategies are tested, and NONE or any other value reaches
     * the final return true.
     */
    public boolean preCheck(Context context) {
        if (preCheckStrategy == IMEI_NOT_NULL) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, which isImei turns into false.
            return isImei(tm.getDeviceId());
        }
        // Fails as soon as the named package is among the installed applications; otherwise
        // control falls through to the final return true.
        if (preCheckStrategy == PACKAGE_NOT_EXIST) {
            List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : applications) {
                if (notExistingPackageName.equals(app.packageName))
                    return false;
            }
        }
        if (preCheckStrategy == PACKAGE_EXIST) {
            PackageManager packageManager = context.getPackageManager();

            List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : applications) {
                if (existingPackageName.equals(app.packageName)) {
                    try {
                        // A version of -1 accepts any installed version. Otherwise the installed
                        // versionCode must be at least the required one: for example, required 20
                        // with installed 18 continues the loop and, with no other match, ends at
                        // false.
                        if (!(existingPackageVersion == -1 || packageManager.getPackageInfo(existingPackageName, 0).versionCode >= existingPackageVersion))
                            continue;
                        return true;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;

        }
        return true;
    }

    /**
     * Searches actionOnClick for the marker anywhere in the string. selectItem tests isVideo
     * first, so a string holding both markers is treated as video.
     */
    public boolean isVideo() {
        return actionOnClick.contains("PlayVideo:::");
    }

    public boolean isWebView() {
        return actionOnClick.contains("WebView:::");
    }

    /**
     * Only plain-intent items store a local completion record, keyed by the suggestionId string,
     * before the request is made. The POST then decides in postPorcess whether anything opens. The
     * dialog, if given, is dismissed whatever the outcome.
     */
    public void selectItem(final Context context, final ProgressDialog dialog) {
        if (!isVideo() && !isWebView()) {
            // ASK_SERVER stores nothing locally, which leaves completion to be judged by the
            // server.
            if (checkStrategy == CHECK_PACK)
                TapsellPreferences.getInstance(context).addCheckPack(suggestionId.toString(), checkPack);
            if (checkStrategy == ALWAYS_OK)
                TapsellPreferences.getInstance(context).addAlwaysOkSku(suggestionId.toString());
            if (checkStrategy == DURATION_PASSED)
                TapsellPreferences.getInstance(context).addPassedDuration(suggestionId.toString(), duration);

        }

        Map<String, Object> params = new HashMap<>();
        // The state is sent as the string "2".
        params.put("newState", DOING_STATE + "");
        HttpRequestSample<Void, Integer> statusRequest = new HttpRequestSample<Void, Integer>(ApiUrls.getSuggestionStatusUrl(suggestionId.toString()),
                params, "POST", context) {


            // failed hands the status code on and successfull hands on null; postPorcess below
            // acts only on the boolean result.
            @Override
            public Integer failed(int statusCode, Void extraData) {
                return statusCode;
            }

            @Override
            public Integer successfull(String result, Void extraData) {
                return null;
            }

            @Override
            public void postPorcess(boolean result, Integer extraData) {
                super.postPorcess(result, extraData);
                // Wrapped so that a failure while launching the target is printed rather than
                // thrown, for example when startActivity throws ActivityNotFoundException because
                // no activity handles the URI.
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    // On failure, a host that implements ActivityCallback hears false and nothing
                    // is opened.
                    if (!result) {
                        if (context instanceof ActivityCallback)
                            ((ActivityCallback) context).onSuggestionSelected(false);
                        return;
                    }

                    if (isVideo()) {
                        Intent intent = new Intent(context, ShowVideoPage.class);
                        // The item travels as the Serializable extra "suggestion", which is why
                        // the class and its fields must stay serializable.
                        intent.putExtra("suggestion", SuggestedCallToActionsItem.this);
                        context.startActivity(intent);
                    } else if (isWebView()) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("suggestion", SuggestedCallToActionsItem.this);
                        context.startActivity(intent);
                    } else {
                        // Uses the action type (ACTION_VIEW by default) with actionOnClick parsed
                        // as a URI, such as a web or store link.
                        Intent intent = new Intent(getActionOnClickType(),
                                Uri.parse(getActionOnClick()));

                        if (startType != null && startType == START_SERVICE)
                            context.startService(intent);
                        else
                            context.startActivity(intent);
                    }
                    // After a successful launch, a CtaDescription host closes itself; other hosts
                    // stay open.
                    if (context instanceof CtaDescription)
                        ((CtaDescription) context).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpConnectionHelper.getInstance().makeHttpConnection(statusRequest, context);
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAwardCoin() {
        return awardCoin;
    }

    public void setAwardCoin(int awardCoin) {
        this.awardCoin = awardCoin;
    }

    public String getActionOnClick() {
        return actionOnClick;
    }

    public void setActionOnClick(String actionOnClick) {
        this.actionOnClick = actionOnClick;
    }

    public String getCompletionStrategy() {
        return completionStrategy;
    }

    /**
     * Keywords are matched with contains in the order Always, Ask, Check, Duration, and the first
     * match wins. For Check and Duration the second space-separated token is the argument:
     * "Duration 30" gives DURATION_PASSED with duration 30. A missing token throws
     * ArrayIndexOutOfBoundsException, and a non-numeric duration throws NumberFormatException. No
     * match leaves checkStrategy unchanged.
     */
    public void setCompletionStrategy(String completionStrategy) {
        this.completionStrategy = completionStrategy;

        if (completionStrategy.contains("Always"))
            checkStrategy = ALWAYS_OK;
        else if (completionStrategy.contains("Ask"))
            checkStrategy = ASK_SERVER;
        else if (completionStrategy.contains("Check")) {
            checkStrategy = CHECK_PACK;
            checkPack = completionStrategy.split(" ")[1];
        } else if (completionStrategy.contains("Duration")) {
            checkStrategy = DURATION_PASSED;
            duration = Integer.parseInt(completionStrategy.split(" ")[1]);
        }
    }


    public String getSuggestionValidationRule() {
        return suggestionValidationRule;
    }

    /**
     * Same pattern with None, PackageNot, PackageExist and Imei. "PackageExist com.example.app
     * 120" sets the name and a minimum version of 120; a missing or unparsable third token gives
     * -1, meaning any version. No match leaves preCheckStrategy as it was.
     */
    public void setSuggestionValidationRule(String suggestionValidationRule) {
        this.suggestionValidationRule = suggestionValidationRule;

        if (suggestionValidationRule.contains("None")) {
            preCheckStrategy = NONE;
        } else if (suggestionValidationRule.contains("PackageNot")) {
            preCheckStrategy = PACKAGE_NOT_EXIST;
            notExistingPackageName = suggestionValidationRule.split(" ")[1];
        } else if (suggestionValidationRule.contains("PackageExist")) {
            preCheckStrategy = PACKAGE_EXIST;
            String[] splits = suggestionValidationRule.split(" ");
            existingPackageName = splits[1];
            if (splits.length > 2) {
                try {
                    existingPackageVersion = Integer.parseInt(splits[2]);
                } catch (Exception e) {
                    existingPackageVersion = -1;
                    e.printStackTrace();
                }
            } else existingPackageVersion = -1;
        } else if (suggestionValidationRule.contains("Imei")) {
            preCheckStrategy = IMEI_NOT_NULL;
        }
    }

    public String getTodoCommand(Context context) {
        return "";
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
    }

    public String getActionOnClickType() {
        return actionOnClickType;
    }

    public void setActionOnClickType(String actionOnClickType) {
        this.actionOnClickType = actionOnClickType;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public void setCallToActionId(UUID callToActionId) {
        this.callToActionId = callToActionId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTodoCommand(String todoCommand) {
        this.todoCommand = todoCommand;
    }

    public String getTodoCommand() {
        return todoCommand;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    public Boolean getShowDescriptionInDirect() {
        return showDescriptionInDirect;
    }

    public void setShowDescriptionInDirect(Boolean showDescriptionInDirect) {
        this.showDescriptionInDirect = showDescriptionInDirect;
    }
}
