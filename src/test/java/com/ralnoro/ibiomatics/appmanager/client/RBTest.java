/*
 * Checks RB's static helpers for strings, key strokes, mnemonics, menus, action properties and
 * images, against the default bundle and the bundle for locale "zz". Several tests change the
 * JVM-wide default locale, so @After puts back the one saved when the instance was made.
 */
package com.ralnoro.ibiomatics.appmanager.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Test;

/**
 * RB's helpers; the keys the program does not read are in the test-only bundle of the locale zz.
 */
public class RBTest {
	private static final Locale TEST_LOCALE = new Locale("zz");
	private static final KeyStroke CTRL_O = KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK);

	private final Locale defaultLocale = Locale.getDefault();

	/**
	 * A no-op action that receives the properties RB writes; JUnit builds a new one for each test.
	 */
	private final Action action = new AbstractAction() {
		public void actionPerformed(ActionEvent ev) {
		}
	};

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	@Test
	public void stringsPerLocaleAndMissingKey() {
		// The prefix and the key are joined, here into
		// "ApplicationManagerAppLoader.app.main.title.txt".
		assertEquals("Application Manager", RB.getStringResource("ApplicationManagerAppLoader.", "app.main.title.txt"));
		assertEquals("Test Manager", RB.getStringResource("ApplicationManagerAppLoader.", "app.main.title.txt", TEST_LOCALE));
		try {
			// Under the default locale this key is absent, so the lookup throws instead of
			// returning null.
			RB.getStringResource("Test.menu.txt");
			fail("a key of another locale was found");
		} catch (MissingResourceException e) {
		}
	}

	@Test
	public void keyStrokesAndMnemonics() {
		Locale.setDefault(TEST_LOCALE);
		// The accel.txt value resolves to Ctrl+Shift+K.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK),
				RB.getKeyStrokeResource("Test.", "accel.txt"));
		// bad.txt gives null for a key stroke and 0 for a mnemonic rather than throwing.
		assertNull(RB.getKeyStrokeResource("Test.", "bad.txt"));
		assertEquals(KeyEvent.VK_F, RB.getMnemonicKeyResource("Test.", "menunem.txt"));
		assertEquals(0, RB.getMnemonicKeyResource("Test.", "bad.txt"));
	}

	@Test
	public void menusAndMenuItems() {
		Locale.setDefault(TEST_LOCALE);
		JMenu menu = RB.makeMenu("Test.", "menu.txt", "menudesc.txt", "menunem.txt");
		assertEquals("File", menu.getText());
		assertEquals("File menu", menu.getAccessibleContext().getAccessibleDescription());
		assertEquals(KeyEvent.VK_F, menu.getMnemonic());

		JMenuItem item = RB.makeMenuItem(action, "Test.", "item.txt", "itemdesc.txt", "mnunemOpen.txt", "mnuaccOpen.txt");
		assertEquals("Open", item.getText());
		// The short description is set on the action, not only on the item.
		assertEquals("Open a file", action.getValue(Action.SHORT_DESCRIPTION));
		assertEquals(KeyEvent.VK_O, item.getMnemonic());
		assertEquals(CTRL_O, item.getAccelerator());
		// A null action yields an item titled "<no action>", and a null accelerator key is
		// accepted.
		assertEquals("<no action>", RB.makeMenuItem(null, "Test.", "item.txt", "itemdesc.txt", "menunem.txt", null).getText());
		try {
			RB.makeMenu("Test.", "missing.txt", "menudesc.txt", "menunem.txt");
			fail("a menu without its name");
		} catch (MissingResourceException e) {
		}
	}

	@Test
	public void actionPropertiesAndIcons() {
		Locale.setDefault(TEST_LOCALE);
		// Takes the prefix and the action name, and fills every property checked below from the
		// bundle, the icon included.
		RB.setActionPropertiesFromResource(action, "Test", "Open");
		assertEquals("Open", action.getValue(Action.NAME));
		assertEquals("Open a file", action.getValue(Action.SHORT_DESCRIPTION));
		assertEquals("Open a file", action.getValue(Action.LONG_DESCRIPTION));
		assertEquals(1, ((ImageIcon) action.getValue(Action.SMALL_ICON)).getIconWidth());
		assertEquals(new Integer(KeyEvent.VK_O), action.getValue(Action.MNEMONIC_KEY));
		assertEquals(CTRL_O, action.getValue(Action.ACCELERATOR_KEY));
		// A missing image path gives null instead of an exception.
		assertNull(RB.createImage("com/ralnoro/ibiomatics/appmanager/client/missing.gif"));
		try {
			// A name with no text in the bundle throws, as the missing menu name above does.
			RB.setActionPropertiesFromResource(action, "Test", "Missing");
			fail("an action without its name");
		} catch (MissingResourceException e) {
		}
	}
}
