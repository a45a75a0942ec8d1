package com.ralnoro.ibiomatics.nls;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the resource classes: reads the bundle <code>resources</code> in the
 * package of the concrete class. A missing key throws MissingResourceException.
 */
public abstract class RBBase {
	/**
	 * Taken from the concrete class, so a subclass in another package reads its own package's
	 * bundle.
	 */
	private final String bundleName = getClass().getPackage().getName() + ".resources";

	protected String _getStringResource(String key) {
		// Uses the default locale current at each call, not at construction.
		return _getResources().getString(key);
	}

	protected String _getStringResource(String key, Locale locale) {
		return ResourceBundle.getBundle(bundleName, locale, getClass().getClassLoader()).getString(key);
	}

	protected ResourceBundle _getResources() {
		return ResourceBundle.getBundle(bundleName, Locale.getDefault(), getClass().getClassLoader());
	}
}
