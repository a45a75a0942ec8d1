package com.ralnoro.ibiomatics.appmanager.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a popup menu where the platform's popup trigger is pressed.
 */
abstract class PopupRequester extends MouseAdapter {
	protected abstract JPopupMenu getPopupMenu();

	/**
	 * The platforms differ on whether the popup trigger comes with the press or the release, so
	 * both events are checked.
	 */
	public void mousePressed(MouseEvent ev) {
		showPopup(ev);
	}

	public void mouseReleased(MouseEvent ev) {
		showPopup(ev);
	}

	private void showPopup(MouseEvent ev) {
		if (ev.isPopupTrigger())
			getPopupMenu().show(ev.getComponent(), ev.getX(), ev.getY());
	}
}
