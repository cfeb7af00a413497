/*
 * One callback through which an offer choice reports back to its screen.
 */
package ir.tapsell.tapselldevelopersdk;

/**
 * Told by SuggestedCallToActionsItem.selectItem when the status request of a chosen offer fails.
 */
public interface ActivityCallback {
    void onSuggestionSelected(boolean success);
}
