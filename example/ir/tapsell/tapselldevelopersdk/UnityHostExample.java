/*
 * Runs the SDK's Unity-facing calls in a fixed order from a single JUnit test and prints what
 * results. drain() is called after each step, and show() calls it too before it reads a screen, so
 * each step's output is printed in call order. show() walks the opened screen's view tree through
 * collect. The shared UnityPlayer.sentMessages list is printed only at the end, so it covers every
 * message of the run.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.unity3d.player.UnityPlayer;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Plays Unity's part, and no more, against the ad-server stand-in started on the data file given
 * with -Dstandin.data: sets the developer key, makes the game's calls and prints every Unity
 * message and each screen that opens with the texts it shows. Run it as the README says.
 */
public class UnityHostExample extends Host {

    @Test
    public void playUnitysPart() {
        // The key comes from the developer.key system property, with "dev-key" when that property
        // is unset, and it is set before any of the calls below.
        TapsellDeveloperInfo.getInstance().setDeveloperKey(System.getProperty("developer.key", "dev-key"));
        DeveloperCtaInterface cta = DeveloperCtaInterface.getInstance();
        cta.getUserInfo();
        drain();
        cta.checkCtaAvailability(1, 0, false);
        drain();
        cta.showNewCta(0, 0);
        show(open(Router.class));
        show(open(FirstPage.class));
        TapsellDeveloperInfo.getInstance().consumeProduct("gem");
        // Blocks until Unity has received at least one CONSUME_METHOD message, so the FirstPage
        // shown next is read after the consume result.
        await(() -> !unityMessages(UnityMessages.CONSUME_METHOD).isEmpty());
        TapsellDeveloperInfo.startActivity();
        show(open(FirstPage.class));
        // Each entry is read as game object, method and argument, and printed as
        // object.method("argument").
        for (String[] message : UnityPlayer.sentMessages)
            System.out.println("Unity message: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
    }

    /**
     * A screen that has finished itself is still printed, marked "(finished)", so screens that
     * close at once still show up in the output.
     */
    private void show(Activity screen) {
        drain();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + ": " + texts);
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE is skipped together with its whole
     * subtree, and empty texts are left out. Example: a visible layout holding TextView "A" and a
     * GONE TextView "B" adds only "A".
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
