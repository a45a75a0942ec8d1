package com.ralnoro.ibiomatics.framework.client;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Base frame of the framework's client applications: holds the command line
 * arguments and the splash window shown while the frame is built.
 */
public class Application extends JFrame {
	/**
	 * Arguments given as <code>name=value</code>; <code>connectionCookies</code>
	 * holds a String[] of the cookies separated by ';', the others a String.
	 */
	protected Map commandLineArguments = new HashMap();

	protected SplashWindow splashWindow;

	public Application() {
		super();
	}

	/**
	 * An argument without '=' is skipped. Only the first '=' splits, so a value may itself contain
	 * '='.
	 */
	public Application(String args[]) {
		this();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0)
				continue;
			String name = args[i].substring(0, eq);
			String value = args[i].substring(eq + 1);
			if ("connectionCookies".equals(name)) {
				// Each cookie is trimmed after the split. For example, "a; b" gives {"a", "b"},
				// and a trailing ';' adds no empty entry.
				String[] cookies = value.split(";");
				for (int j = 0; j < cookies.length; j++)
					cookies[j] = cookies[j].trim();
				commandLineArguments.put(name, cookies);
			} else {
				commandLineArguments.put(name, value);
			}
		}
		// The splash shows as soon as it is built, after the arguments are read.
		splashWindow = new SplashWindow();
	}

	public void setMainTitle(Frame frame, String title) {
		frame.setTitle(title);
	}
}
