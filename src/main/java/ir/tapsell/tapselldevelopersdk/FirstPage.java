/*
 * Runs the main screen: a two-tab pager of offers and products, toolbar buttons for contact,
 * refresh, coin balance, award codes and a report, and a step-by-step showcase tutorial. Each
 * resume calls refreshIfNeeded, which posts locally completed suggestions to the server, stores
 * the returned coin balance, then rebuilds the tabs and may start the tutorial. The shouldRefresh
 * flag is shared by the network callbacks: a callback that clears it makes the next
 * refreshIfNeeded skip one load and re-arm. Award codes and the report screen each go through
 * HttpConnectionHelper with their own request objects, and each request's postPorcess dismisses
 * the progress dialog it was given.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.tapsell.tapselldevelopersdk.developer.models.AwardCodeVerificationResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ShowcaseView;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ShowcaseViewBuilder;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ViewTarget;
import ir.tapsell.tapselldevelopersdk.fragments.OffersFragment;
import ir.tapsell.tapselldevelopersdk.fragments.ProductListFragment;
import ir.tapsell.tapselldevelopersdk.services.SdkHeaders;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.ui.tab.PagerSlidingTabStrip;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsRefresher;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstPage extends BaseActivity implements OnClickListener {

    /**
     * Parsed server response; stays null until the first successful load, so readers such as
     * getSuggestions callers and reloadTabs must allow null.
     */
    SuggestionsListResponse suggestions = null;

    /**
     * Holds OffersFragment at index 0 and ProductListFragment at index 1; the tutorial casts by
     * these indexes, so the order must not change.
     */
    private List<Fragment> fragments;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ShowcaseView showcaseView;
    private ImageButton tapcoinButton;

    /**
     * Set true by the first successful suggestions load and never reset in this class.
     */
    public boolean suggestionsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Layouts, ids, strings and drawables are resolved by name at runtime through
        // ResourceHelper, so each name used here must match a resource.
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_first_page"));

        SdkHeaders.saveDirectMode(false,this);
        ImageButton contactUs = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "contactus"));
        contactUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FirstPage.this, ContactUsPage.class);
                startActivity(i);
            }
        });

        ImageButton refresh = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "refresh"));
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the shouldRefresh check, so a press right after a callback cleared
                // the flag only re-arms it without loading.
                refreshIfNeeded();
            }
        });

        tapcoinButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "showtapcoin"));
        tapcoinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapcoinDialog();
            }
        });

        ImageButton gift = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "gift"));
        gift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAwardCodeDialog();
            }
        });

        ImageButton more = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "more"));
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report flow: this dialog is handed to ReportPageRequest, which dismisses it
                // whatever the outcome.
                final ProgressDialog progressDialog = new ProgressDialog(FirstPage.this);
                progressDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_title")));
                progressDialog.setMessage(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_mes")));
                progressDialog.show();

                // The report URL carries the stored last message time, which MessagesList updates
                // from each message response; the request body is the stored in-progress
                // suggestions.
                String url = ApiUrls.getReportUrl(TapsellPreferences.getInstance(FirstPage.this).getLastMessageTime());
                Map data = TapsellPreferences.getInstance(FirstPage.this).getDoingSuggestions();

                // FirstPage.this is passed both as the owner that receives the result and as the
                // Context for the request.
                ReportPageRequest reportPageRequest = new ReportPageRequest(FirstPage.this, url, data, FirstPage.this, progressDialog);


                HttpConnectionHelper.getInstance().makeHttpConnection(reportPageRequest, FirstPage.this);
            }
        });

        setupTabs();
    }

    /**
     * Defaults to true so the first onResume loads suggestions; callbacks clear it to skip exactly
     * one refresh.
     */
    public boolean shouldRefresh = true;

    /**
     * Sets whether the next refreshIfNeeded loads and passes sc on to
     * BaseActivity.showConnectionError; callers pass (true, true) after a failed suggestions load
     * and (false, false) after other failures or a closed purchase dialog.
     */
    public void setRefreshFlag(boolean flag, boolean sc) {
        shouldRefresh = flag;
        super.showConnectionError(sc);
    }

    /**
     * Shows the stored coin balance between two localized phrases, e.g. a balance of 25 yields
     * tapcoindialogbody_1 + " 25 " + tapcoindialogbody_2, with a single button that only dismisses
     * the dialog.
     */
    public void showTapcoinDialog() {
        final StyledDialog styledDialog = new StyledDialog(FirstPage.this);
        styledDialog.setContentView(ResourceHelper.getResourceId(FirstPage.this, "layout", "styleddialogwithonebutton"));

        TextView txt_title = (TextView) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_title"));
        String title = getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "tapcoindialogtitle"));
        txt_title.setText(title);

        TextView txt_reader_description = (TextView) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_reader_description"));
        String msg = getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "tapcoindialogbody_1")) + " " + TapsellPreferences.getInstance(FirstPage.this).getUserTapCoin() + " " + getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "tapcoindialogbody_2"));
        txt_reader_description.setText(msg);


        styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                styledDialog.dismiss();
            }
        });
        Button btn_cancel = (Button) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel"));
        btn_cancel.setText(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "ok")));

        styledDialog.show();

        // After the dialog opens, the toolbar coin icon is reset to the tapsell_coin drawable.
        ImageButton showTapcoin = (ImageButton) findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "showtapcoin"));
        showTapcoin.setImageResource(ResourceHelper.getResourceId(FirstPage.this, "drawable", "tapsell_coin"));
    }

    /**
     * Reads the balance from TapsellPreferences each time; the activity keeps no copy of its own.
     */
    public int getTapcoinAmount() {
        return TapsellPreferences.getInstance(FirstPage.this).getUserTapCoin();
    }

    /**
     * Only persists the value; the toolbar icon and any open dialog are not updated here.
     */
    public void updateTapcoinAmount(int newTapcoin) {

        TapsellPreferences.getInstance(FirstPage.this).setUserTapCoin(newTapcoin);
    }

    /**
     * Posts the code to the award URL with an empty header map and reports the result with toasts;
     * a successful response adds the awarded amount to the stored balance and triggers a refresh.
     */
    public void verifyAwardCode(final String awardCode) {
        final ProgressDialog progressDialog = new ProgressDialog(FirstPage.this);
        progressDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_title")));
        progressDialog.setMessage(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_mes")));
        progressDialog.show();

        String url = ApiUrls.getUseAwardUrl(awardCode);
        Map headers = new HashMap();
        HttpRequestSample<Void, AwardCodeVerificationResponse> verifyAward = new HttpRequestSample<Void, AwardCodeVerificationResponse>(url, headers, "POST", FirstPage.this) {

            // Holds the HTTP error code from failed so postPorcess can branch on it; -2 remains if
            // failed was never called.
            int failureCode = -2;

            @Override
            public AwardCodeVerificationResponse successfull(String response, Void data) {
                Gson gson = GsonHelper.getCustomGson();

                return gson.fromJson(response, AwardCodeVerificationResponse.class);
            }

            @Override
            public AwardCodeVerificationResponse failed(int errorCode, Void object) {
                failureCode = errorCode;
                return null;
            }

            @Override
            public void postPorcess(boolean isSuccesful, AwardCodeVerificationResponse response) {
                super.postPorcess(isSuccesful, response);
                progressDialog.dismiss();
                if (!isSuccesful) {
                    switch (failureCode) {
                        // 404 means the server rejected the code; any other failure suppresses the
                        // next refresh instead of showing a message.
                        case 404:
                            Toast.makeText(FirstPage.this, FirstPage.this.getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "invalid_code")), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            setRefreshFlag(false, false);
                            break;
                    }
                } else {
                    // A successful response awarding 0 coins is still shown as an invalid code,
                    // but the balance update and refresh below still run.
                    if (response.getAwardedCoinAmount() == 0) {
                        Toast.makeText(FirstPage.this, FirstPage.this.getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "invalid_code")), Toast.LENGTH_LONG).show();
                    } else {
                        String msg = response.getAwardedCoinAmount() + " " + FirstPage.this.getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "awarded"));
                        Toast.makeText(FirstPage.this, msg, Toast.LENGTH_LONG).show();
                    }

                    // Example: stored 10 and awarded 5 stores 15; refreshIfNeeded may then load
                    // suggestions, whose own coin amount overwrites this value.
                    updateTapcoinAmount(TapsellPreferences.getInstance(FirstPage.this).getUserTapCoin() + response.getAwardedCoinAmount());
                    refreshIfNeeded();
                }
            }
        };

        HttpConnectionHelper.getInstance().makeHttpConnection(verifyAward, FirstPage.this);
    }

    /**
     * Dialog with a text field: cancel only dismisses, while OK dismisses first and then sends the
     * entered text, empty or not, to verifyAwardCode.
     */
    public void showAwardCodeDialog() {
        final StyledDialog styledDialog = new StyledDialog(FirstPage.this);
        styledDialog.setContentView(ResourceHelper.getResourceId(FirstPage.this, "layout", "styled_dialog_with_edittext"));

        TextView txt_title = (TextView) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_title"));
        String title = getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "get_award_title"));
        txt_title.setText(title);

        TextView txt_reader_description = (TextView) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_reader_description"));
        String msg = getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "get_award_body"));
        txt_reader_description.setText(msg);

        styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                styledDialog.dismiss();
            }
        });
        Button btn_cancel = (Button) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel"));
        btn_cancel.setText(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "cancel")));

        final EditText et_award_code = (EditText) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "award_code"));

        styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_ok")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                styledDialog.dismiss();

                String awardCode = et_award_code.getText().toString();

                verifyAwardCode(awardCode);
            }
        });
        Button btn_ok = (Button) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_ok"));
        btn_ok.setText(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "get_award")));

        styledDialog.show();
    }

    /**
     * Posts done suggestions to the suggestions endpoint, then on success updates the coin balance
     * and animation, clears the sent items from preferences and rebuilds the tabs; if the selected
     * product is missing from the new list, a dialog is shown instead and closing it finishes the
     * activity.
     */
    private void loadSuggestions() {

        final ProgressDialog progressDialog = new ProgressDialog(FirstPage.this);
        progressDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_title")));
        progressDialog.setMessage(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_mes")));
        progressDialog.show();

        String url = "https://api.sdk.example/api/v1/suggestions/";
        Map data = new HashMap();

        // Locally completed suggestions are sent with the request and cleared once it succeeds
        final Map doneSuggestions = TapsellPreferences.getInstance(FirstPage.this).getDoneSuggestions();
        data.putAll(doneSuggestions);
        HttpRequestSample<Void, Void> loadSuggestions = new HttpRequestSample<Void, Void>(url, data, "POST_BODY", FirstPage.this) {

            @Override
            public Void successfull(String response, Void data) {
                suggestionsLoaded = true;
                Gson gson = GsonHelper.getCustomGson();

                suggestions = gson.fromJson(response, SuggestionsListResponse.class);
                suggestions.initSuggestions();
                suggestions.filter(FirstPage.this);

                // The stored balance is read before updateTapcoinAmount below overwrites it, so
                // the comparison is old balance against server balance.
                int lastUserCoin = getTapcoinAmount();

                // A changed balance plays bullish_anim on the coin button, an unchanged one plays
                // bear_anim; e.g. stored 10 and server 12 picks bullish_anim, both 10 picks
                // bear_anim.
                if (suggestions.getUserTapCoinAmount() != lastUserCoin) {
                    final ImageButton showTapcoin = (ImageButton) findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "showtapcoin"));
                    // Animations are posted with runOnUiThread so they start on the UI thread
                    // whichever thread runs successfull.
                    FirstPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation bullishAnim = AnimationUtils.loadAnimation(FirstPage.this, ResourceHelper.getResourceId(FirstPage.this, "anim", "bullish_anim"));
                            showTapcoin.startAnimation(bullishAnim);
                        }
                    });

                } else {
                    final ImageButton showTapcoin = (ImageButton) findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "showtapcoin"));
                    FirstPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation bearAnim = AnimationUtils.loadAnimation(FirstPage.this, ResourceHelper.getResourceId(FirstPage.this, "anim", "bear_anim"));
                            showTapcoin.startAnimation(bearAnim);
                        }
                    });
                }

                // The server amount replaces the stored balance outright rather than being added
                // to it.
                updateTapcoinAmount(suggestions.getUserTapCoinAmount());

                // Removes the sent done items, keyed by the string form of the map's
                // doneSuggestions entry, so they are not sent again.
                TapsellPreferences.getInstance(FirstPage.this).removeSkus(doneSuggestions.get("doneSuggestions").toString());
                return null;
            }

            @Override
            public Void failed(int errorCode, Void object) {
                return null;
            }

            @Override
            public void postPorcess(boolean isSuccesful, Void result) {
                super.postPorcess(isSuccesful, result);
                if (!isSuccesful) {
                    // Re-arms refresh and passes true to showConnectionError.
                    setRefreshFlag(true, true);
                } else {
                    // Tabs are rebuilt when no product is selected or the selected product is
                    // still in the new list; otherwise the purchase cannot continue and the dialog
                    // below is shown.
                    if( !TapsellPreferences.getInstance(FirstPage.this).hasCurrentProduct() || suggestions.containsProduct(TapsellPreferences.getInstance(FirstPage.this).getCurrentProduct())) {
                        reloadTabs();
                        SuggestionsRefresher.refresh(FirstPage.this);
                    }
                    else {
                        final StyledDialog styledDialog = new StyledDialog(FirstPage.this);
                        styledDialog.setContentView(ResourceHelper.getResourceId(FirstPage.this, "layout", "styleddialogwithonebutton"));

                        TextView txt_title = (TextView) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_title"));
                        String title = getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "could_not_purchase_title"));
                        txt_title.setText(title);

                        TextView txt_reader_description = (TextView) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_reader_description"));
                        String msg = getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "could_not_purchase_message"));
                        txt_reader_description.setText(msg);

                        styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel")).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                styledDialog.dismiss();
                            }
                        });

                        // Any dismissal, by the button or otherwise, suppresses the next refresh
                        // and finishes the activity.
                        styledDialog.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                setRefreshFlag(false, false);
                                FirstPage.this.finish();
                            }
                        });

                        Button btn_cancel = (Button) styledDialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel"));
                        btn_cancel.setText(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "ok")));

                        styledDialog.show();

                        // This branch returns early, so the progress dialog is dismissed here
                        // rather than in the shared block below.
                        progressDialog.dismiss();

                        return;
                    }
                }
                // Errors from dismiss are only printed so postPorcess always completes.
                try{
                    progressDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        };

        HttpConnectionHelper.getInstance().makeHttpConnection(loadSuggestions, this);


    }

    /**
     * Loads only when the flag is set and then always re-arms it; e.g. after setRefreshFlag(false,
     * ...) the next call only resets the flag and the one after that loads.
     */
    public void refreshIfNeeded() {
        if (shouldRefresh)
            loadSuggestions();
        shouldRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen goes through refreshIfNeeded, including the first start
        // after onCreate.
        refreshIfNeeded();
    }

    /**
     * May return null before the first successful load.
     */
    public SuggestionsListResponse getSuggestions() {
        return this.suggestions;
    }

    /**
     * Builds the pager once from onCreate and binds the tab strip to it; reloadTabs later replaces
     * the fragments and adapter but keeps these views.
     */
    private void setupTabs() {

        tabStrip = (PagerSlidingTabStrip) findViewById(ResourceHelper.getResourceId(this, "id", "tab_strip"));
        viewPager = (ViewPager) findViewById(ResourceHelper.getResourceId(this, "id", "viewpager"));

        fragments = new ArrayList<Fragment>();
        fragments.add(new OffersFragment());
        fragments.add(new ProductListFragment());

        pagerAdapter = new PagerAdapter(FirstPage.this, getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
    }

    /**
     * Replaces both fragments and the adapter with fresh instances, then picks the tab to show or
     * starts the tutorial.
     */
    final void reloadTabs() {
        try {
            for (int i = 0; i < this.fragments.size(); i++) {
                // Each old fragment is removed in its own committed transaction; errors are
                // printed and the rebuild below still runs.
                getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            this.fragments.clear();
            // Detaches the old adapter before the list is refilled and a new adapter is attached.
            viewPager.setAdapter(null);
            this.fragments.add(new OffersFragment());
            this.fragments.add(new ProductListFragment());
            pagerAdapter = new PagerAdapter(FirstPage.this, getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // A selected product opens the products tab; otherwise the tutorial starts only if it
            // was never finished and both the suggestions and the available product items are
            // non-empty, since its steps target the first item of each list.
            if (TapsellPreferences.getInstance(this).hasCurrentProduct()) {
                viewPager.setCurrentItem(1);
            } else if (!TapsellPreferences.getInstance(this).isTutorialFinished() && suggestions != null && suggestions.getSuggestions().size() > 0 && suggestions.getAvailableProductItems().size() > 0) {
                startTutorial();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen tears down any open tutorial without marking it finished, so it can
        // start again on a later reloadTabs.
        endTutorial();
    }

    /**
     * Index of the next step handled by onClick; 0 is the state right after startTutorial.
     */
    private int tutorialStep = 0;

    public void startTutorial() {

        // The null check keeps a second showcase from being built while one is open.
        if (showcaseView == null) {
            try {
                // Switches to the offers tab first because the first target is that tab's view.
                viewPager.setCurrentItem(0);

                showcaseView = new ShowcaseViewBuilder(this)
                        .setTarget(new ViewTarget(tabStrip.getTabViews().get(0), true))
                        .setContentTextRes(ResourceHelper.getResourceId(this, "string", "sc_offers"))
                        .setButtonClickListener(this)
                        .build();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                showcaseView.setButtonPosition(layoutParams);

                showcaseView.setStyle(ResourceHelper.getResourceId(this, "style", "CustomShowcaseTheme"));
                showcaseView.setButtonText(getString(ResourceHelper.getResourceId(this, "string", "next_tutorial")));
                // Reset here because onClick's final increment leaves the counter at 1 after
                // endTutorial.
                tutorialStep = 0;

            } catch (Exception ex) {
                ex.printStackTrace();
                // A build failure tears down whatever was created.
                endTutorial();
            }

        }
    }

    // Each press of the showcase button moves the tutorial one step forward
    @Override
    public void onClick(View view) {
        try {
            // Steps 0 to 5 move the highlight to the coin button, first offer item, products tab,
            // first product item, its title and its donut_progress view; step 6 stores the
            // finished flag and closes.
            switch (tutorialStep) {

                case 0:
                    showcaseView.setTarget(new ViewTarget(tapcoinButton, true));
                    showcaseView.setContentText(getString(ResourceHelper.getResourceId(this, "string", "sc_tapcoin_count")));
                    break;
                case 1:
                    showcaseView.setTarget(new ViewTarget(((OffersFragment) fragments.get(0)).getAdapter().getFirstItemView()
                            , true));
                    showcaseView.setContentText(getString(ResourceHelper.getResourceId(this, "string", "sc_offer_item")));
                    break;
                case 2:
                    // Switches to the products tab so this and the following steps point at views
                    // on that page.
                    viewPager.setCurrentItem(1);
                    showcaseView.setTarget(new ViewTarget(tabStrip.getTabViews().get(1), true));
                    // The app name is inserted between the two text parts, e.g. sc_products_1 + "(
                    // name) " + sc_products_2.
                    showcaseView.setContentText(getString(ResourceHelper.getResourceId(this, "string", "sc_products_1")) +
                            "( " + ResourceHelper.getAppName(this) + ") " + getString(ResourceHelper.getResourceId(this, "string", "sc_products_2")));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(((ProductListFragment) fragments.get(1)).getAdapter().getFirstItemView(), true));
                    showcaseView.setContentText(getString(ResourceHelper.getResourceId(this, "string", "sc_product_item")));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(((ProductListFragment) fragments.get(1)).getAdapter().getFirstItemView().findViewById(ResourceHelper.getResourceId(this, "id", "title")), true));
                    showcaseView.setContentText(getString(ResourceHelper.getResourceId(this, "string", "sc_product_item_name")));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(((ProductListFragment) fragments.get(1)).getAdapter().getFirstItemView().findViewById(ResourceHelper.getResourceId(this, "id", "donut_progress")), true));
                    showcaseView.setContentText(getString(ResourceHelper.getResourceId(this, "string", "sc_product_item_price")));
                    break;
                case 6:
                    TapsellPreferences.getInstance(this).setTutorialFinished();
                    endTutorial();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in a step ends the tutorial without marking it finished.
            endTutorial();
        }

        // Runs after every press, including failed ones and the final step.
        tutorialStep++;
    }

    /**
     * Hides and detaches the showcase from the decor view, clears the field so startTutorial can
     * build a new one, and returns to the offers tab; errors are only printed.
     */
    private void endTutorial() {
        if (showcaseView != null) {
            try {
                showcaseView.hide();
                ((ViewGroup) getWindow().getDecorView()).removeView(showcaseView);
                tutorialStep = 0;
                showcaseView = null;

                viewPager.setCurrentItem(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Replaced each time setupTabs or reloadTabs builds the pager.
     */
    PagerAdapter pagerAdapter;

}
