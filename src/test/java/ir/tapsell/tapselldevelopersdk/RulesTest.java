/*
 * Tests the pieces beneath the screens one at a time. Offer filtering is checked against installed
 * packages and the developer's hidden and current SKUs. The tests also cover how
 * TapsellPreferences turns stored rules into done and doing lists, RunnableQueue's order, the
 * direct-mode device header, the reply parsers and the UTF-8 body. The last test runs the wall
 * against the server and counts its offer-list loads to time a pending duration offer.
 */
package ir.tapsell.tapselldevelopersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import com.google.gson.Gson;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.SdkHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.callback.FailSuccessJsonSample;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.callback.FailSuccessRawSample;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionUtility;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.RunnableQueue;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsRefresher;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The rules beneath the screens and the game's calls: filtering, the stored offer lists, the queue, headers and replies. */
public class RulesTest extends Host {
    /**
     * There are three products and three offers, and each offer's validation rule names
     * com.example.installed, which the filter test installs at version 2.
     */
    private static final String PRODUCTS = "{\"availableProductItems\":[{\"sku\":\"gem\"},{\"sku\":\"sword\"},{\"sku\":\"shield\"}],"
            + "\"suggestions\":[{\"title\":\"a\",\"completionStrategy\":\"Always\",\"suggestionValidationRule\":\"PackageNot com.example.installed\"},"
            + "{\"title\":\"b\",\"completionStrategy\":\"Check com.example.b\",\"suggestionValidationRule\":\"PackageExist com.example.installed 3\"},"
            + "{\"title\":\"c\",\"completionStrategy\":\"Duration 60\",\"suggestionValidationRule\":\"PackageExist com.example.installed 2\"}]}";

    /**
     * Parses the JSON afresh on every call, so each check starts from all six entries and only the
     * TapsellDeveloperInfo singleton's state set so far changes the result; product SKUs come
     * first, then the titles of the offers that are left.
     */
    private List<String> filtered() {
        SuggestionsListResponse response = new Gson().fromJson(PRODUCTS, SuggestionsListResponse.class);
        response.initSuggestions();
        response.filter(unity);
        List<String> left = new ArrayList<>();
        for (AvailableProductItem product : response.getAvailableProductItems())
            left.add(product.getSku());
        for (int i = 0; i < response.getSuggestions().size(); i++)
            left.add(response.getSuggestions().get(i).getTitle());
        return left;
    }

    @Test
    public void filterLeavesOutHiddenSkusOtherProductsThanTheCurrentAndFailedPreChecks() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(installed);
        TapsellDeveloperInfo info = TapsellDeveloperInfo.getInstance();
        // With version 2 installed, a fails its PackageNot rule and b's PackageExist rule asking
        // for 3 fails, while c's rule asking for 2 passes.
        assertEquals(List.of("gem", "sword", "shield", "c"), filtered());
        info.addHiddenSku("sword");
        assertEquals(List.of("gem", "shield", "c"), filtered());
        info.setCurrentProduct("shield");
        assertEquals(List.of("shield", "c"), filtered());
        info.addHiddenSku("shield");
        assertEquals(List.of("c"), filtered());
    }

    @Test
    public void doneSuggestionsAreAlwaysOkInstalledCheckPacksAndPassedDurations() {
        TapsellPreferences preferences = TapsellPreferences.getInstance(unity);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.b";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Rules are stored per offer id: id-a is always done, id-b and id-b2 are done only if
        // their package is installed (only com.example.b is), and a duration of -1 is already due
        // while 60000 is not.
        preferences.addAlwaysOkSku("id-a");
        preferences.addCheckPack("id-b", "com.example.b");
        preferences.addCheckPack("id-b2", "com.example.missing");
        preferences.addPassedDuration("id-c", -1);
        preferences.addPassedDuration("id-d", 60000);
        assertEquals("{doneSuggestions=[id-a, id-b, id-c]}", sorted(preferences.getDoneSuggestions()));
        // The test does not fix the order of the doing string, so it is split and sorted before
        // comparing.
        assertEquals(List.of("id-a", "id-b", "id-b2", "id-c", "id-d"), List.of(((String) preferences.getDoingSuggestions().get("doingSuggestions")).split(",")).stream().sorted().toList());

        // removeSkus is given the done list's toString, brackets and ", " separators included; the
        // two ids not yet done survive in the doing string.
        preferences.removeSkus(preferences.getDoneSuggestions().get("doneSuggestions").toString());
        assertEquals("{doneSuggestions=[]}", sorted(preferences.getDoneSuggestions()));
        assertEquals("id-b2,id-d", preferences.getDoingSuggestions().get("doingSuggestions"));
    }

    /**
     * Copies the list before sorting so the map's own list is left as it is, and sorts so the
     * assertion doesn't depend on the order the done ids come back in.
     */
    private static String sorted(Map<String, Object> done) {
        List<String> ids = new ArrayList<>((List<String>) done.get("doneSuggestions"));
        ids.sort(null);
        return "{doneSuggestions=" + ids + "}";
    }

    @Test
    public void queueHandsOutOldestFirstAndKnowsOnlyItsQueues() {
        RunnableQueue queue = new RunnableQueue(2);
        Runnable first = () -> { }, second = () -> { };
        assertEquals(-1, queue.getFirstRequestIndexAndMarkItAsOnProcess());
        assertEquals(0, queue.putRequest(first));
        assertEquals(1, queue.putRequest(second));
        // Taking the first index moves item 0 into the process list, so the next first index is 1,
        // and popping 0 empties the process list while item 1 still waits.
        assertEquals(0, queue.getFirstRequestIndexAndMarkItAsOnProcess());
        assertSame(first, queue.peekProcessItem(0));
        assertEquals(1, queue.getFirstRequestIndex());
        assertSame(first, queue.popProcessItem(0));
        assertTrue(queue.processListIsEmpty());
        assertFalse(queue.listIsEmpty());
        assertThrows(IllegalAccessError.class, () -> HttpConnectionHelper.getInstance().getQueueItem("images"));
        assertEquals(HttpConnectionHelper.FAILED_TO_MAKE_REQUEST, HttpConnectionHelper.getInstance().makeHttpConnection(first, null));
    }

    @Test
    public void directModeReachesTheDeviceHeader() {
        SdkHeaders.saveDirectMode(true, unity);
        // The flag is both saved in TapsellPreferences and appended to the device header; the
        // server treats a device-imei ending in "direct" as a direct-ad request.
        assertTrue(new SdkHeaders(unity).headers.get(SdkHeaders.DEVICE_IMEI_KEY).endsWith("direct"));
        assertTrue(TapsellPreferences.getInstance(unity).isDirect());
        SdkHeaders.saveDirectMode(false, unity);
        assertFalse(new SdkHeaders(unity).headers.get(SdkHeaders.DEVICE_IMEI_KEY).endsWith("direct"));
    }

    @Test
    public void replyReadersTellSuccessMessageAndFailureCode() {
        FailSuccessJsonSample json = new FailSuccessJsonSample();
        assertTrue(json.init("{\"IsSuccessful\":true,\"message\":\"done\",\"errorCode\":3}"));
        assertEquals("done", json.getMessage());
        // A successful reply gives -1 as its failure code even though the JSON carries errorCode
        // 3; only a failed reply exposes the code.
        assertEquals(-1, json.getFailureCode());
        assertFalse(json.init("{\"IsSuccessful\":false,\"message\":\"no\",\"errorCode\":3}"));
        assertEquals(3, json.getFailureCode());
        // An empty reply counts as failure and leaves no message from the previous init.
        assertFalse(json.init(""));
        assertNull(json.getMessage());

        FailSuccessRawSample raw = new FailSuccessRawSample();
        // The raw reader accepts only the exact text True, which is what the server's status and
        // purchase endpoints send.
        assertTrue(raw.init("True"));
        assertFalse(raw.init("true"));
        assertFalse(raw.init(null));
    }

    @Test
    public void jsonBodyIsSentAsUtf8() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String json = HttpConnectionUtility.makeParameters(Map.of("title", "سکه"), HttpConnectionUtility.REQUEST_POST_BODY);
        new HttpConnectionUtility.SimplePostWriter(json).writeData(body);
        assertEquals("{\"title\":\"سکه\"}", new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * The trailing space matches only the offer-list load: the log writes the method, then the
     * path, then a space and the body, so /api/v1/suggestions/<id>/status/ posts are not counted.
     */
    private long loads() {
        return server.received().stream().filter(r -> r.startsWith("POST /api/v1/suggestions/ ")).count();
    }

    @Test
    public void pendingDurationOfferReloadsTheWallWhenItComesDue() {
        TapsellDeveloperInfo.getInstance().setDeveloperKey("dev-key");
        TapsellDeveloperInfo.startActivity();
        FirstPage page = open(FirstPage.class);
        drain();
        long loads = loads();
        // Registers a duration offer due 60000 ms from now; refresh is expected to schedule one
        // reload for that moment.
        TapsellPreferences.getInstance(page).addPassedDuration("55555555-5555-5555-5555-555555555555", 60000);
        SuggestionsRefresher.refresh(page);
        // At 59 s the offer is not yet due and no load may happen; two more seconds pass the 60 s
        // mark and exactly one load follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        drain();
        assertEquals(loads, loads());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drain();
        assertEquals(loads + 1, loads());
    }
}
