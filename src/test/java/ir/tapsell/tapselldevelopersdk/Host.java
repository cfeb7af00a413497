/*
 * Every test starts from fresh state. startHost clears the SDK singletons and
 * HttpConnectionHelper's queues by reflection, destroys the image loader, clears Unity's sent
 * messages, makes a real activity Unity's current activity, and starts AdServer on the file named
 * by the standin.data property. Robolectric does not run started services, so pump feeds each
 * HttpService intent to one service instance it creates when first needed, and collects all other
 * intents in otherServices. await and drain loop over pump; stopHost stops the server and destroys
 * the service.
 */
package ir.tapsell.tapselldevelopersdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayer;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpService;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.AdServer;

/**
 * Plays the hosts' part for the tests: Unity's (current activity, the messages it is sent) and
 * Android's (permission, the started HttpService fed each intent, loopers idled), with the ad
 * server stand-in started on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected Application app;
    protected Activity unity;
    protected AdServer server;
    protected final List<Intent> otherServices = new ArrayList<>();
    private HttpService http;
    private int startId;

    @Before
    public void startHost() throws Exception {
        // Nulls each static field by name; a renamed field makes getDeclaredField throw, so every
        // test fails in setup.
        for (Object[] f : new Object[][] {{TapsellPreferences.class, "instance"}, {TapsellDeveloperInfo.class, "_instance"},
                {TapsellDeveloperInfo.class, "context"}, {DeveloperCtaInterface.class, "_instance"}, {UiProvider.class, "_instance"}})
            set((Class<?>) f[0], null, (String) f[1], null);
        set(HttpConnectionHelper.class, HttpConnectionHelper.getInstance(), "queues", new HashMap<>());
        // Destroyed so that the next init in this test is not ignored as already done.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        UnityPlayer.sentMessages.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK takes its context from here; CheckProductStateThread, for one, reads it when it
        // is constructed.
        UnityPlayer.currentActivity = unity;
        server = AdServer.startFromFile(System.getProperty("standin.data", "stubs/sample-data.json"));
    }

    @After
    public void stopHost() {
        if (server != null)
            server.stop();
        if (http != null) http.onDestroy();
    }

    /**
     * target is null for static fields.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs services and the main looper until the condition holds; fails after 15 s. */
    protected void await(BooleanSupplier condition) {
        // The deadline is checked once per round, so a round already started always completes
        // before the timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; the server received " + server.received());
            pump();
        }
    }

    /** Waits until no request is queued, running or about to start, then idles the main looper. */
    protected void drain() {
        int[] quiet = {0};
        // Needs five quiet rounds in a row, about 100 ms of 20 ms sleeps; any busy round resets
        // the count to 0.
        await(() -> (pump() ? quiet[0] = 0 : ++quiet[0]) >= 5);
    }

    /** One round; true if anything was still busy. */
    private boolean pump() {
        boolean busy = false;
        // The loop's update step sets busy after every intent, including the skipped ones for
        // other services.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
            if (!HttpService.class.getName().equals(intent.getComponent().getClassName())) {
                otherServices.add(intent);
                continue;
            }
            // One instance serves every intent, as a running service would.
            if (http == null)
                http = Robolectric.buildService(HttpService.class).create().get();
            // Start ids rise across the test, as they would from the system.
            http.onStartCommand(intent, 0, ++startId);
        }
        // Still busy while the helper holds requests or the main looper has queued tasks; both are
        // checked before idling.
        busy |= !HttpConnectionHelper.getInstance().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Gives worker threads time to progress between rounds.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return busy;
    }

    /** The messages Unity was sent to the given method, in order. */
    protected List<String> unityMessages(String method) {
        List<String> messages = new ArrayList<>();
        // Read under the list's own lock, since messages can be sent from request threads.
        synchronized (UnityPlayer.sentMessages) {
            // Each entry is the object, method and message of one UnitySendMessage call; only the
            // message is kept.
            for (String[] m : UnityPlayer.sentMessages)
                if (m[1].equals(method))
                    messages.add(m[2]);
        }
        return messages;
    }

    /** Builds and shows the activity that the last start asked for. */
    protected <T extends Activity> T open(Class<T> type) {
        // Consumes the next started intent, so a second open for the same start fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
