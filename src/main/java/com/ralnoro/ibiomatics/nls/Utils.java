package com.ralnoro.ibiomatics.nls;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Strings common to all applications, and the dialogs that use them.
 */
public final class Utils {
	private Utils() {
	}

	public static String getCommonStringResource(String key) {
		// The bundle name is fixed, so this ignores any subclass of RBBase. A missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.ralnoro.ibiomatics.nls.resources").getString(key);
	}

	/**
	 * Asks a Yes/No question; true on Yes.
	 */
	public static boolean requestConfirmation(Component parent, String message) {
		// Closing the dialog counts as No, since only YES_OPTION gives true.
		return JOptionPane.showConfirmDialog(parent, message, getCommonStringResource("Confirm.txt"),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
