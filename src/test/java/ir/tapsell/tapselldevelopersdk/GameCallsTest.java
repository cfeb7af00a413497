/*
 * Drives TapsellDeveloperInfo and DeveloperCtaInterface the way the game does, against the local
 * AdServer that Host starts on the sample data. Each test checks what Unity is sent, what the
 * server receives or which activity starts. Most tests call drain after each call, so that queued
 * HTTP work and main-looper tasks finish before they assert. Work that runs on its own thread is
 * waited for with await on the observed result instead. Stopping the server partway through a test
 * turns every later request into a connection failure.
 */
package ir.tapsell.tapselldevelopersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import standin.AdServer;

/** The calls the game makes into the two entry classes, and the token renewal and queue behind every request. */
public class GameCallsTest extends Host {
    private TapsellDeveloperInfo info;
    private DeveloperCtaInterface cta;

    @Before
    public void entryClasses() {
        info = TapsellDeveloperInfo.getInstance();
        cta = DeveloperCtaInterface.getInstance();
        info.setDeveloperKey("dev-key");
    }

    /**
     * The sku order is the order the page read from the server's reply.
     */
    private List<String> productSkus(FirstPage page) {
        List<String> skus = new ArrayList<>();
        for (AvailableProductItem product : page.getSuggestions().getAvailableProductItems())
            skus.add(product.getSku());
        return skus;
    }

    /**
     * Under Robolectric startActivity only records an intent; open builds that activity, and drain
     * lets its suggestion request finish.
     */
    private FirstPage openWall() {
        TapsellDeveloperInfo.startActivity();
        FirstPage page = open(FirstPage.class);
        drain();
        return page;
    }

    @Test
    public void developerKeyIsStoredSentForTheTokenAndAnUnknownOneRefused() {
        // Removing the stored key makes getDeveloperKey return its default, which the next line
        // checks.
        app.getSharedPreferences("tapselldata", 0).edit().remove("developer-key").commit();
        assertEquals("no-key", info.getDeveloperKey());
        info.setDeveloperKey("stolen-key");
        assertEquals("stolen-key", info.getDeveloperKey());
        // Under the other key the user-info call ends in -1, while the token request body still
        // carries that key.
        cta.getUserInfo();
        drain();
        info.setDeveloperKey("dev-key");
        cta.getUserInfo();
        drain();
        // The first message comes from the other key and the second from dev-key, which gets the
        // server's total of 40.
        assertEquals(Arrays.asList("-1", "40"), unityMessages(UnityMessages.USER_INFO_METHOD));
        assertTrue(server.received().toString().contains("developerKey=stolen-key"));
    }

    @Test
    public void hiddenSkuIsLeftOutOfTheWallUntilUnhidden() {
        // Hidden before the wall opens, so the first load already leaves gem out.
        info.addHiddenSku("gem");
        assertTrue(info.isHiddenSku("gem"));
        FirstPage page = openWall();
        assertEquals(Arrays.asList("sword"), productSkus(page));

        info.removeHiddenSku("gem");
        assertFalse(info.isHiddenSku("gem"));
        // The refresh button reloads the suggestions, which now include gem in server order.
        page.findViewById(R.id.refresh).performClick();
        drain();
        assertEquals(Arrays.asList("gem", "sword"), productSkus(page));
    }

    @Test
    public void currentProductOpensTheProductsTabWithThatProductOnly() {
        info.setCurrentProduct("sword");
        FirstPage page = openWall();
        // The wall opens on the second tab, showing only the current product.
        assertEquals(1, page.getViewPager().getCurrentItem());
        assertEquals(Arrays.asList("sword"), productSkus(page));
        // removeCurrentProduct clears the flag kept in preferences.
        info.removeCurrentProduct();
        assertFalse(TapsellPreferences.getInstance(page).hasCurrentProduct());
    }

    @Test
    public void currentProductNoLongerOfferedClosesTheWall() {
        // shield is not among the offers, so the wall shows a dialog, and dismissing it must
        // finish the page.
        info.setCurrentProduct("shield");
        FirstPage page = openWall();
        ShadowDialog.getLatestDialog().dismiss();
        drain();
        assertTrue(page.isFinishing());
    }

    @Test
    public void purchaseStateIsWhatTheServerSaysOrNoAnswer() {
        List<String> answers = new ArrayList<>();
        // The arguments are (sku, answered, bought); a 404 for gem gives answered true and bought
        // false.
        info.isProductPurchasedAndNotConsumed("gem", (sku, answered, bought) -> answers.add(sku + answered + bought));
        // The check runs on its own thread, so the test waits on the callback with await instead
        // of drain.
        await(() -> answers.size() == 1);
        // With the server down the request gets no status, so answered is false as well.
        server.stop();
        info.isProductPurchasedAndNotConsumed("gem", (sku, answered, bought) -> answers.add(sku + answered + bought));
        await(() -> answers.size() == 2);
        assertEquals(Arrays.asList("gemtruefalse", "gemfalsefalse"), answers);
    }

    @Test
    public void consumingAProductNeverBoughtSaysNotFoundAndNoServerSaysFailed() {
        info.consumeProduct("gem");
        // The consume result reaches Unity from another thread, so the test waits on the message
        // count.
        await(() -> unityMessages(UnityMessages.CONSUME_METHOD).size() == 1);
        server.stop();
        info.consumeProduct("gem");
        await(() -> unityMessages(UnityMessages.CONSUME_METHOD).size() == 2);
        // The two messages differ only in the flag that separates a server answer from no answer.
        assertEquals(Arrays.asList("ftgem", "ffgem"), unityMessages(UnityMessages.CONSUME_METHOD));
    }

    @Test
    public void userInfoSendsTheServersCoinTotalOrMinusOne() {
        // With the server up the message is the coin total from the sample data; after stopping
        // it, -1.
        cta.getUserInfo();
        drain();
        server.stop();
        cta.getUserInfo();
        drain();
        assertEquals(Arrays.asList("40", "-1"), unityMessages(UnityMessages.USER_INFO_METHOD));
    }

    @Test
    public void availabilityFlagsFollowTheFilteredOffers() {
        // Passing true here also turns direct mode on in preferences, as the next line checks.
        cta.checkCtaAvailability(1, 0, true);
        drain();
        assertTrue(TapsellPreferences.getInstance(unity).isDirect());
        cta.checkCtaAvailability(1, 50, false);
        drain();
        cta.checkCtaAvailability(0, 0, false);
        drain();
        // Once the server is down, the last message starts with two false flags and direct mode
        // ends cleared, even though the first call set it.
        server.stop();
        cta.checkCtaAvailability(3, 5, false);
        drain();
        assertEquals(Arrays.asList("tt1", "tf5001", "tt0", "ff503"), unityMessages(UnityMessages.AVAILABILITY_METHOD));
        assertFalse(TapsellPreferences.getInstance(unity).isDirect());
    }

    @Test
    public void showNewCtaOpensTheWallUnlessDirect() {
        // Direct mode is off after this check, so showNewCta goes through Router to FirstPage.
        cta.checkCtaAvailability(1, 0, false);
        drain();
        cta.showNewCta(1, 0);
        // Each open consumes the next started intent, so Router must be opened before FirstPage.
        open(Router.class);
        assertNotNull(open(FirstPage.class));
    }

    @Test
    public void showNewCtaInDirectModeHandsTheDirectAdsResultToTheGame() {
        List<String> results = new ArrayList<>();
        cta.setCallback((connected, available, award) -> results.add(connected + " " + available + " " + award));
        // Direct mode is set in preferences, so Router starts the direct-ads activity for a
        // result, with the type and minimum award as extras.
        TapsellPreferences.getInstance(unity).setDirect(true);
        cta.showNewCta(2, 20);
        Router router = open(Router.class);
        Intent direct = shadowOf(router).getNextStartedActivityForResult().intent;
        assertEquals(2, direct.getIntExtra("type", -1));
        assertEquals(20, direct.getIntExtra("minimumAward", -1));

        Intent result = new Intent().putExtra(DeveloperCtaInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, true)
                .putExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, true)
                .putExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, 20);
        // Feeds a result back to Router as though the direct-ads activity had finished; the
        // callback gets the three extras and Router finishes.
        shadowOf(router).receiveResult(direct, DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE, result);
        assertEquals(Arrays.asList("true true 20"), results);
        assertTrue(router.isFinishing());
    }

    @Test
    public void rejectedTokenIsRenewedAndTheRequestRetriedOnce() {
        // The first suggestions request fails for lack of a token, so initiate, token and a single
        // retry follow in that order.
        cta.getUserInfo();
        drain();
        List<String> paths = new ArrayList<>();
        for (String request : server.received())
            paths.add(request.split(" ")[1]);
        assertEquals(Arrays.asList("/api/v1/suggestions/", "/api/token/initiate/", "/api/token/", "/api/v1/suggestions/"), paths);
        assertEquals(Arrays.asList("40"), unityMessages(UnityMessages.USER_INFO_METHOD));
        assertNotNull(TapsellPreferences.getInstance(unity).getToken().getNewKey());
    }

    @Test
    public void retryThatGetsNoAnswerIsReportedAsAFailure() throws Exception {
        // Swaps in a server on port 443 that answers both token calls with currentKey "new". Every
        // other request without that key gets 418, and a request carrying it gets no reply. The
        // retry must therefore end in -1 while the new key stays saved.
        server.stop();
        HttpsServer dropsTheRetry = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        dropsTheRetry.setHttpsConfigurator(new HttpsConfigurator(AdServer.sslContext()));
        dropsTheRetry.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/api/token/")) {
                byte[] body = "{\"guid\":\"0b7d8a3c-5e2f-4a61-9c1d-2f3e4a5b6c7d\",\"currentKey\":\"new\"}".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else if (!"new".equals(exchange.getRequestHeaders().getFirst("developer-key")))
                exchange.sendResponseHeaders(418, -1);
            // Closing without sendResponseHeaders leaves the retry with no reply at all.
            exchange.close();
        });
        dropsTheRetry.start();
        try {
            cta.getUserInfo();
            await(() -> !unityMessages(UnityMessages.USER_INFO_METHOD).isEmpty());
            assertEquals(Arrays.asList("-1"), unityMessages(UnityMessages.USER_INFO_METHOD));
            assertEquals("new", TapsellPreferences.getInstance(unity).getToken().getNewKey());
        } finally {
            dropsTheRetry.stop(0);
        }
    }

    @Test
    public void queueRunsMoreRequestsThanWorkers() {
        // Twenty-five requests at once are more than the workers can run, so some wait in the
        // queue; every one must still reach Unity, and none may fail.
        for (int i = 0; i < 25; i++)
            cta.getUserInfo();
        drain();
        assertEquals(25, unityMessages(UnityMessages.USER_INFO_METHOD).size());
        assertFalse(unityMessages(UnityMessages.USER_INFO_METHOD).contains("-1"));
    }
}
