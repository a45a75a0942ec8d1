package com.ralnoro.ibiomatics.appmanager.client;

import com.ralnoro.ibiomatics.nls.RBBase;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class RB extends RBBase {
    /**
     * All static accessors delegate to this one shared instance.
     */
    private static RB rb = new RB();

    // Static methods to access the resources in this bundle

    /**
     * Returns a single string resource, given two components of the key.
     */
    public static String getStringResource(String classKey, String subKey) {
        // The two key parts are joined with no separator, so the caller supplies any dot, e.g.
        // "Editor" + ".mnuFile.txt".
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey,
                                            String subKey, Locale locale) {
        return rb._getStringResource(classKey + subKey, locale);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    public static ResourceBundle getResources() { return rb._getResources(); }

    /**
     * Parse KeyStrokes from resources.  Use Strings like VK_K, CTRL_MASK
     */
    public static KeyStroke getKeyStrokeResource(String classKey,
                                                    String subKey) {
        try {
            String keys = getStringResource(classKey, subKey);
            // The value is comma-separated: the first token names a KeyEvent field, the rest name
            // ActionEvent modifier fields.
            StringTokenizer st = new StringTokenizer(keys, ",", false);
            String keyName = null;
            int mods = 0;
            if (st.hasMoreTokens()) {
                keyName = st.nextToken().trim();
            }
            while (st.hasMoreTokens()) {
                String mod = st.nextToken().trim();
                // Modifiers are OR-ed together, so "VK_S, CTRL_MASK, SHIFT_MASK" gives VK_S with
                // CTRL_MASK | SHIFT_MASK.
                mods |= ActionEvent.class.getField(mod).getInt(null);
            }
            // A missing key, an unknown field name, or an empty value (keyName stays null) all end
            // here as null.
            return KeyStroke.getKeyStroke(KeyEvent.class.getField(keyName).getInt(null), mods);
        }
        catch (Exception ex) { return null; }
    }


    /**
     * Get a Mnemonic character from a resource bundle
     */
    public static int getMnemonicKeyResource(String classKey,
                                                String subKey) {
        try {
            // The resource value must be a KeyEvent field name such as "VK_F"; any failure yields
            // 0.
            return KeyEvent.class.getField(
                        getStringResource(classKey, subKey)).getInt(null);
        }
        catch (Exception ex) { return 0; }
    }

    /**
     * Create a new JMenu from strings retrieved from a bundle.
     */
    public static JMenu makeMenu(String resClass, String name,
                                    String desc, String mnemonic) {
        try {
            JMenu menu = new JMenu(getStringResource(resClass, name));
            menu.setMnemonic(getMnemonicKeyResource(resClass, mnemonic));
            menu.getAccessibleContext().setAccessibleDescription(
                    getStringResource(resClass, desc));
            return menu;
        }
        catch (MissingResourceException ex) { throw ex; }
    }

    /**
     * Given an Action object, as well as a name and description,
     * create a new JMenuItem
     */
    public static JMenuItem makeMenuItemFromStrings(Action act,
                                                    String resClass, String name,
                                                    String desc, String mnemonic,
                                                    String accel ) {
        try {
            JMenuItem menuItem = null;
            if (act != null) {
                // Here name and desc are display text, not keys; mnemonic and accel are still
                // resolved under resClass.
                act.putValue(Action.NAME, name);
                act.putValue(Action.SHORT_DESCRIPTION, desc);
                act.putValue(Action.MNEMONIC_KEY, new Integer(getMnemonicKeyResource(resClass, mnemonic)));
                menuItem = new JMenuItem(act);
            }
            else {
                // A null action still yields an item, labelled with placeholder text.
                menuItem = new JMenuItem("<no action>");
            }
            // set the accelerator only if one is specified
            if ((accel != null) && (accel.length() > 0)) {
                // If the accelerator key cannot be resolved, null is passed and the item gets no
                // accelerator.
                menuItem.setAccelerator(getKeyStrokeResource(resClass, accel));
            }
            return menuItem;
        }
        catch (MissingResourceException ex) { throw ex; }
    }

    /**
     * Given an Action object, as well as resource keys for the name
     * and description, create a new JMenuItem
     */
    public static JMenuItem makeMenuItem(Action act, String resClass, String name,
                                            String desc, String mnemonic,
                                            String accel ) {
        try {
            String nameText = getStringResource(resClass, name);
            String descText = getStringResource(resClass, desc);
            // Name and description are resolved here; a missing one propagates as
            // MissingResourceException.
            return makeMenuItemFromStrings(act, resClass, nameText, descText, mnemonic, accel);
        }
        catch (MissingResourceException ex) { throw ex; }
    }

    /**
     * Given an Action object, as well as the base name of a resource
     * (like "Toolbar"), set the Name, ShortDescription, LongDescription,
     * Image, Mnemonic, and Accelerator of the action.
     */
    public static void setActionPropertiesFromResource(Action act,
                                                        String resClass,
                                                        String baseResourceKey)
                                                throws MissingResourceException {
        // Keys are resClass + ".mnu" + kind + base + ".txt", e.g. "Editor", "Open" gives
        // "Editor.mnuOpen.txt" and "Editor.mnudescOpen.txt".
        String keyPrefix = resClass + ".mnu";
        String keySuffix = baseResourceKey + ".txt";
        String resText = "";

        try {
            resText = getStringResource(keyPrefix + keySuffix);
        }
        catch (MissingResourceException ex) {
            // A missing name is passed to the caller; other failures fall back to the base key.
            throw ex;
        }
        catch (Exception ex) {
            resText = baseResourceKey;
        }

        act.putValue(Action.NAME, resText);

        // Try to get a (tooltip) description, however if there is
        // none, fall back to using the name

        try {
            // Keep this order: the description falls back to NAME, and the long description falls
            // back to SHORT_DESCRIPTION.
            resText = getStringResource(keyPrefix + "desc" + keySuffix);
        }
        catch (Exception ex) {
            resText = (String)act.getValue(Action.NAME);
        }

        act.putValue(Action.SHORT_DESCRIPTION, resText);

        try {
            resText = getStringResource(keyPrefix + "longdesc" + keySuffix);
        }
        catch (Exception ex) {
            resText = (String)act.getValue(Action.SHORT_DESCRIPTION);
        }

        act.putValue(Action.LONG_DESCRIPTION, resText);

        // Set the Image for this action
        try {
            // The image is optional; on any failure SMALL_ICON is left as it was.
            resText = getStringResource(keyPrefix + "image" + keySuffix);
            ImageIcon icon = createImage(resText);
            if (icon != null) {
                act.putValue(Action.SMALL_ICON, icon);
            }
        }
        catch (Exception ex) {  }

        // Look up the ActionCommand for this action
        try {
            // Without an entry, the action command is the base key itself.
            resText = getStringResource(keyPrefix + "actioncommand" + keySuffix);
        }
        catch (Exception ex) {
            resText = baseResourceKey;
        }
        act.putValue(Action.ACTION_COMMAND_KEY, resText);

        // set the mnemonic
        Integer mnemonic = new Integer(getMnemonicKeyResource(resClass,
                                                          ".mnunem" + keySuffix));
        if (mnemonic != null) {
            act.putValue(Action.MNEMONIC_KEY, mnemonic);
        }

        // now the accelerator
        KeyStroke keyStroke =  getKeyStrokeResource(resClass, ".mnuacc" + keySuffix);
        if (keyStroke != null) {
            act.putValue(Action.ACCELERATOR_KEY, keyStroke);
        }
    }




    public static ImageIcon createImage(String aFilePath) {
        ImageIcon image = null;

        try {
            // The path is resolved on the class path, not the file system.
            URL url = RB.class.getClassLoader().getResource(aFilePath);
            image = new ImageIcon(url);
        }
        catch (Exception ioe) {
            // Any failure is printed and null is returned.
            System.out.println("RB.createImage() Error: " + ioe);
            System.out.println("RB.createImage() Error: " + ioe);
            ioe.printStackTrace();
        }
        return image;
    }

}
