package com.ralnoro.ibiomatics.framework.client;

import javax.swing.JWindow;

/**
 * Plain window shown while an application builds its frame.
 */
public class SplashWindow extends JWindow {
	public SplashWindow() {
		setSize(300, 100);
		// A null component centres the window on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
