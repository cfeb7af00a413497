/*
 * Holds only the theme number, and nothing here changes it, so getTheme always returns 0.
 */
package ir.tapsell.tapselldevelopersdk.ui;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * The UI settings read by UiProvider. The theme is 0 (the default look) unless changed here.
 */
public class UiConfig implements NoProguard {
	private int theme = 0;

	public int getTheme() {
		return theme;
	}
}
