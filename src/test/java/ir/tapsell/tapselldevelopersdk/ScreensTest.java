/*
 * Drives the wall's screens under Robolectric against the server. Before each test a developer key
 * is set and the tutorial is marked finished, so no overlay covers the controls. Each test taps
 * rows and buttons and lets queued work run. It then reads the server's request log, the stored
 * preferences, toasts, started intents and activity results. Offer rows come from tab 0 and
 * product rows from tab 1, while the direct-ad tests go through Router and DirectAdMiddleActivity
 * with direct mode on.
 */
package ir.tapsell.tapselldevelopersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ShowcaseView;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens' controls. */
public class ScreensTest extends Host {
    /**
     * The suggestionId of the first offer row, used to match its status, history and report
     * requests.
     */
    private static final String ALPHA = "11111111-1111-1111-1111-111111111111";
    private FirstPage page;

    @Before
    public void openWall() {
        TapsellDeveloperInfo.getInstance().setDeveloperKey("dev-key");
        TapsellPreferences.getInstance(unity).setTutorialFinished();
        TapsellDeveloperInfo.startActivity();
        page = open(FirstPage.class);
        drain();
    }

    /**
     * With no view to reuse, the adapter builds a new row, so a row can be clicked without the
     * ListView laying it out.
     */
    private View row(int tab, int position) {
        ListView list = page.pagerAdapter.getItem(tab).getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps an offer, then "doit" on its description. */
    private CtaDescription doOffer(int position) {
        row(0, position).performClick();
        CtaDescription description = open(CtaDescription.class);
        description.findViewById(R.id.doit).performClick();
        drain();
        return description;
    }

    /**
     * Counts every logged request that contains path anywhere, so a prefix such as
     * /api/v1/suggestions/ also counts status and history requests.
     */
    private long requests(String path) {
        return server.received().stream().filter(r -> r.contains(path)).count();
    }

    private String alwaysOk() {
        return TapsellPreferences.getInstance(page).getAlwaysOkSkus().toString();
    }

    @Test
    public void doingAnOfferSendsDoingStoresItsRuleAndStartsItsAction() {
        CtaDescription description = doOffer(0);
        assertEquals("Install Alpha", ((TextView) description.findViewById(R.id.title)).getText().toString());
        // Doing an offer posts newState=2 to its status path, which the server records as DOING;
        // the offer's always-ok rule is stored and its market link opened before the description
        // finishes.
        assertTrue(server.received().contains("POST /api/v1/suggestions/" + ALPHA + "/status/ newState=2"));
        assertEquals("[" + ALPHA + "]", alwaysOk());
        Intent action = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("market://details?id=com.example.alpha", action.getDataString());
        assertTrue(description.isFinishing());
    }

    @Test
    public void offerStatusFailureShowsTheConnectionErrorAndStartsNothing() {
        // Row 1 is the check-package offer; with the server stopped its status post fails, yet the
        // test expects its check pack to stay stored.
        row(0, 1).performClick();
        CtaDescription description = open(CtaDescription.class);
        server.stop();
        description.findViewById(R.id.doit).performClick();
        drain();
        assertEquals(page.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("{22222222-2222-2222-2222-222222222222=com.example.beta}", TapsellPreferences.getInstance(page).getCheckPack().toString());
    }

    @Test
    public void watchedVideoIsRecordedAndReportedOnTheNextLoad() {
        doOffer(2);
        ShowVideoPage video = open(ShowVideoPage.class);
        VideoView view = video.findViewById(R.id.video);
        assertEquals("https://api.sdk.example/media/gamma.mp4", shadowOf(view).getVideoURIString());
        // The video offer stays out of the always-ok list until playback completes.
        assertEquals("[]", alwaysOk());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals("[33333333-3333-3333-3333-333333333333]", alwaysOk());
        // The refresh reports Gamma as done, and the server credits its award only because Gamma
        // is DOING, moving the total from 40 to 45; the stored always-ok list is expected to be
        // empty after that load.
        page.findViewById(R.id.refresh).performClick();
        drain();
        assertEquals(45, page.getTapcoinAmount());
        assertEquals("[]", alwaysOk());
    }

    @Test
    public void shownWebPageIsRecordedAsDone() {
        doOffer(3);
        WebViewActivity web = open(WebViewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        assertEquals("https://api.sdk.example/pages/delta.html", shadowOf(view).getLastLoadedUrl());
        // The page counts as done once the WebViewClient reports it finished, which is called here
        // by hand.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertEquals("[44444444-4444-4444-4444-444444444444]", alwaysOk());
    }

    @Test
    public void buyingAProductTellsTheNotifierAndReloadsTheCoins() {
        row(1, 0).performClick();
        drain();
        // The server takes gem's price from the 40 coins, leaving 10, so gem costs 30.
        assertEquals(Arrays.asList("gem"), unityMessages(UnityMessages.PURCHASE_METHOD));
        assertEquals(10, page.getTapcoinAmount());

        List<String> answers = new ArrayList<>();
        // The server keeps gem as bought and not consumed, so both flags come back true; consuming
        // it then notifies the game once.
        TapsellDeveloperInfo.getInstance().isProductPurchasedAndNotConsumed("gem", (sku, answered, bought) -> answers.add(sku + answered + bought));
        await(() -> answers.size() == 1);
        assertEquals(Arrays.asList("gemtruetrue"), answers);
        TapsellDeveloperInfo.getInstance().consumeProduct("gem");
        await(() -> unityMessages(UnityMessages.CONSUME_METHOD).size() == 1);
        assertEquals(Arrays.asList("ttgem"), unityMessages(UnityMessages.CONSUME_METHOD));

        // The second product's purchase is expected to fail with the connection error and to send
        // no further purchase message.
        row(1, 1).performClick();
        drain();
        assertEquals(page.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, unityMessages(UnityMessages.PURCHASE_METHOD).size());
    }

    @Test
    public void coinButtonShowsTheStoredTotal() {
        page.findViewById(R.id.showtapcoin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have 40 coins.", ((TextView) dialog.findViewById(R.id.txt_reader_description)).getText().toString());
    }

    private void redeem(String code) {
        page.findViewById(R.id.gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.award_code)).setText(code);
        dialog.findViewById(R.id.btn_ok).performClick();
        drain();
    }

    @Test
    public void awardCodeAddsCoinsOrSaysItIsInvalid() {
        // GIFT10 is worth 10 coins: 40 + 10 = 50.
        redeem("GIFT10");
        assertEquals("10 coins awarded", ShadowToast.getTextOfLatestToast());
        assertEquals(50, page.getTapcoinAmount());
        // The server accepts a code only once, so GIFT10 now fails like an unknown code; toasts
        // are reset first so that an earlier toast can't pass the check.
        for (String code : new String[] {"GIFT10", "NOPE", "ZERO", ""}) {
            ShadowToast.reset();
            redeem(code);
            assertEquals(code, page.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(50, page.getTapcoinAmount());
    }

    @Test
    public void failedAwardCodeShowsTheConnectionErrorAndSkipsOneRefresh() {
        server.stop();
        redeem("GIFT10");
        assertEquals(page.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // A new server replaces the stopped one; the refresh right after the failed award must
        // send no offer request, and the next refresh must send one.
        server = standin.AdServer.startFromFile("stubs/sample-data.json");
        page.findViewById(R.id.refresh).performClick();
        drain();
        assertEquals(0, requests("/api/v1/suggestions/"));
        page.findViewById(R.id.refresh).performClick();
        drain();
        assertTrue(requests("/api/v1/suggestions/") > 0);
    }

    @Test
    public void refreshLoadsTheSuggestionsAgain() {
        // The trailing space limits the count to the offer-list load, leaving out status and
        // history requests.
        long before = requests("POST /api/v1/suggestions/ ");
        page.findViewById(R.id.refresh).performClick();
        drain();
        assertEquals(before + 1, requests("POST /api/v1/suggestions/ "));
    }

    @Test
    public void reportListsTheOffersAndOthersAndSendsTheChoice() {
        // no token: the history request is refused once and sent again with a new one
        app.getSharedPreferences("tapselldata", 0).edit().remove("newKey").commit();
        // Marking Alpha always ok makes the history request list it under doingSuggestions, so the
        // server returns it as the first report row, ahead of the "Others" row.
        TapsellPreferences.getInstance(page).addAlwaysOkSku(ALPHA);
        page.findViewById(R.id.more).performClick();
        drain();
        assertTrue(server.received().contains("GET /api/v1/suggestions/history/0/?doingSuggestions=" + ALPHA));
        ReportPage report = open(ReportPage.class);
        ListView list = report.findViewById(R.id.list);
        assertEquals("Install Alpha", list.getAdapter().getItem(0));
        assertEquals("Others", list.getAdapter().getItem(1));
        // Picking row 0 reports Alpha; the server numbers reports from 1 and echoes the offer's
        // title in its reply.
        list.performItemClick(null, 0, 0);
        drain();
        assertEquals("Report 1 received: Install Alpha", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().contains("POST /api/v1/support/reportmissing/ suggestionId=" + ALPHA));
    }

    @Test
    public void contactUsShowsTheMessagesAndMovesTheLastMessageTime() {
        page.findViewById(R.id.contactus).performClick();
        open(ContactUsPage.class);
        drain();
        MessagesList messages = open(MessagesList.class);
        ListView list = messages.findViewById(R.id.list);
        assertEquals("Support", ((NewMessageItem) list.getAdapter().getItem(0)).getSentFrom());
        // The newest message's date, 5000, is stored as the last message time, and the next
        // history request then uses it as its since value.
        assertEquals(5000, TapsellPreferences.getInstance(page).getLastMessageTime());
        page.findViewById(R.id.more).performClick();
        drain();
        assertEquals(1, requests("GET /api/v1/suggestions/history/5000/"));
    }

    /**
     * Only the decor view's direct children are searched; null means that no overlay is showing.
     */
    private ShowcaseView overlay() {
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof ShowcaseView)
                return (ShowcaseView) decor.getChildAt(i);
        return null;
    }

    /**
     * Returns the overlay's first Button child and fails the test when there is none.
     */
    private Button overlayButton() {
        for (int i = 0; i < overlay().getChildCount(); i++)
            if (overlay().getChildAt(i) instanceof Button)
                return (Button) overlay().getChildAt(i);
        throw new AssertionError("no button on the overlay");
    }

    @Test
    public void tutorialWalksSevenStepsOnceThenNeverAgain() {
        // Clearing tutorial-finished and refreshing brings the overlay back.
        app.getSharedPreferences("tapselldata", 0).edit().remove("tutorial-finished").commit();
        page.findViewById(R.id.refresh).performClick();
        drain();
        // Six taps advance the tutorial with the overlay still up and end on the products tab; the
        // seventh tap ends it and stores the flag, so a later refresh shows no overlay.
        for (int step = 0; step < 6; step++) {
            overlayButton().performClick();
            assertNotNull("overlay ended at step " + step, overlay());
        }
        assertEquals(1, page.getViewPager().getCurrentItem());
        assertFalse(TapsellPreferences.getInstance(page).isTutorialFinished());
        overlayButton().performClick();
        assertNull(overlay());
        assertTrue(TapsellPreferences.getInstance(page).isTutorialFinished());
        page.findViewById(R.id.refresh).performClick();
        drain();
        assertNull(overlay());
    }

    /** What Router starts for the game's showNewCta in direct mode. */
    private Intent directAdIntent(int type) {
        // Direct mode is set before showNewCta(type, 0), and the intent Router starts for a result
        // is read from its shadow instead of being launched.
        TapsellPreferences.getInstance(unity).setDirect(true);
        DeveloperCtaInterface.getInstance().showNewCta(type, 0);
        return shadowOf(open(Router.class)).getNextStartedActivityForResult().intent;
    }

    /**
     * Keeps the controller in the field so that a test can drive the activity's lifecycle
     * afterwards, as the resume test does.
     */
    private DirectAdMiddleActivity directAd(int type) {
        controller = Robolectric.buildActivity(DirectAdMiddleActivity.class, directAdIntent(type)).setup();
        drain();
        return controller.get();
    }

    private ActivityController<DirectAdMiddleActivity> controller;

    @Test
    public void directAdWithCheckStrategyTwoShowsTheOfferInside() {
        DirectAdMiddleActivity ad = directAd(2);
        // The request asks with requestType "4" and the given type, and the server keeps only
        // offers of that type, here Beta, which is shown inside the activity.
        assertTrue(server.received().stream().anyMatch(r -> r.contains("\"requestType\":\"4\"") && r.contains("\"type\":2")));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.description_layout).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.waiting).getVisibility());
        assertEquals("Try Beta", ((TextView) ad.findViewById(R.id.title)).getText().toString());
        ad.findViewById(R.id.close_btn).performClick();
        assertEquals(DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE, shadowOf(ad).getResultCode());
        assertFalse(shadowOf(ad).getResultIntent().getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, true));
    }

    @Test
    public void directAdOpensTheDescriptionWhenTheOfferAsks() {
        // For type 5 the matching offer asks for its description, so CtaDescription opens with
        // Epsilon's title.
        directAd(5);
        CtaDescription description = open(CtaDescription.class);
        assertEquals("Join Epsilon", ((TextView) description.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void directAdStartsTheOfferAndReturnsItsAwardOnResume() {
        DirectAdMiddleActivity ad = directAd(1);
        assertEquals("market://details?id=com.example.alpha", shadowOf(app).getNextStartedActivity().getDataString());
        // Pausing and resuming makes the activity ask again; because the device-imei ends in
        // "direct", Alpha's award of 10 goes back to the game while the user's total stays at 40.
        controller.pause().resume();
        drain();
        Intent result = shadowOf(ad).getResultIntent();
        assertEquals(DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE, shadowOf(ad).getResultCode());
        assertTrue(result.getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, false));
        assertTrue(result.getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, false));
        assertEquals(10, result.getIntExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, 0));
        assertEquals(40, server.coins());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void directAdRecreatedBeforeItsFirstAnswerCountsNoBalanceAsAward() {
        // Recreating the activity before the first answer arrives is expected to report an award
        // of 0; the default of -1 tells a missing extra apart from zero.
        DirectAdMiddleActivity ad = Robolectric.buildActivity(DirectAdMiddleActivity.class, directAdIntent(1)).setup().recreate().get();
        drain();
        assertEquals(0, shadowOf(ad).getResultIntent().getIntExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, -1));
    }

    @Test
    public void directAdWithNoOfferFinishesUnavailable() {
        // Type 9 matches no offer in the test data, so the result says connected but not
        // available.
        DirectAdMiddleActivity ad = directAd(9);
        assertTrue(shadowOf(ad).getResultIntent().getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, false));
        assertFalse(shadowOf(ad).getResultIntent().getBooleanExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, true));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void imageHelpersShowPlaceholdersForAnEmptyAddressAndLoadADrawable() {
        ImageView logo = new ImageView(page);
        ImageView background = new ImageView(page);
        // An empty address falls back to the bundled placeholders: logo_offerwall for the logo and
        // galaxy for the background.
        UiProvider.getInstance(page).showLogo("", logo);
        UiProvider.getInstance(page).showBeautifulLogo("", background);
        assertEquals(R.drawable.logo_offerwall, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.galaxy, shadowOf(background.getDrawable()).getCreatedFromResId());
        ImageView coin = new ImageView(page);
        // The drawable is not expected to be there at once, so the test waits until one 48 pixels
        // wide is present.
        UiProvider.getInstance(page).showDrawable(R.drawable.tapsell_coin, coin);
        await(() -> coin.getDrawable() != null && coin.getDrawable().getIntrinsicWidth() == 48);
    }
}
