/*
 * Starts the offer wall from the game's entry point with a developer key set, then checks the
 * first page's controls, tab titles, loaded offers and stored coin total against what the server
 * sends.
 */
package ir.tapsell.tapselldevelopersdk;

import static org.junit.Assert.*;

import android.widget.TextView;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.ui.tab.PagerSlidingTabStrip;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;
import org.junit.Test;

public class OfferWallTest extends Host {

    /** The game opens the wall; it loads the offers, shows both tabs and stores the coins. */
    @Test
    public void startActivityOpensTheWallAndLoadsSuggestions() {
        TapsellDeveloperInfo.getInstance().setDeveloperKey("dev-key");
        TapsellDeveloperInfo.startActivity();
        FirstPage page = open(FirstPage.class);
        drain();

        // Each id is looked up by name through ResourceHelper, so a view missing from the layout
        // fails with its own id as the message.
        for (String id : new String[] {"contactus", "refresh", "showtapcoin", "gift", "more", "tab_strip", "viewpager"})
            assertNotNull(id, page.findViewById(ResourceHelper.getResourceId(page, "id", id)));
        PagerSlidingTabStrip tabs = page.findViewById(ResourceHelper.getResourceId(page, "id", "tab_strip"));
        assertEquals("Offers", ((TextView) tabs.getTabViews().get(0)).getText().toString());
        assertEquals("Products", ((TextView) tabs.getTabViews().get(1)).getText().toString());
        assertEquals(5, page.getSuggestions().getSuggestions().size());
        assertEquals(40, TapsellPreferences.getInstance(page).getUserTapCoin());
        // Nothing is finished yet on a first load, so the request body carries an empty
        // doneSuggestions array.
        assertTrue(server.received().toString(), server.received().toString().contains("\"doneSuggestions\":[]"));
    }
}
