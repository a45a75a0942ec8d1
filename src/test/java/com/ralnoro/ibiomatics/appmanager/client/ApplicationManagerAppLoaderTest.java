package com.ralnoro.ibiomatics.appmanager.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnoro.ibiomatics.framework.client.SplashWindow;

import stubs.ApplicationManagerServlet;

/**
 * The client as main starts it, against the server stand-in from stubs/.
 */
public class ApplicationManagerAppLoaderTest {
	private static final List APPS = Arrays.asList(new String[] {"Editor", "Viewer"});
	private static final ApplicationManagerServlet server = new ApplicationManagerServlet();
	private static String connectionURL;
	private static ApplicationManagerAppLoader app;
	private static volatile Object confirmationMessage;

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		// start(0) binds a free port, and getAddress().getPort() reads back the real one; the
		// servlet answers any path ending in /secure/ApplicationManagerServlet, so the "/ctx"
		// context is not checked.
		connectionURL = "connectionURL=http://127.0.0.1:" + server.start(0).getAddress().getPort() + "/ctx";
		server.apps.addAll(APPS);
		// The list is filled before main runs, so the first refresh already sees two applications.
		app = startMain();
	}

	/** Runs main, as a user starts the client, and returns the window it opened. */
	private static ApplicationManagerAppLoader startMain() {
		// Frames from earlier calls stay in Frame.getFrames(), so the new window is the one
		// missing from this snapshot.
		List before = Arrays.asList(Frame.getFrames());
		// The cookie argument splits on ';' into "a" and "b", which the server later sees as "a;
		// b".
		ApplicationManagerAppLoader.main(new String[] {connectionURL, "connectionCookies=a;b"});
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (!before.contains(frames[i]))
				return (ApplicationManagerAppLoader) frames[i];
		throw new AssertionError("main opened no window");
	}

	@Test
	public void mainOpensTheWindowFromBundleAndPreferences() throws Exception {
		// With no saved preferences, the title and the 640x480 size come from the bundle, and by
		// the time main returns every SplashWindow must already be disposed.
		assertTrue(app.isShowing());
		assertEquals("Application Manager", app.getTitle());
		assertEquals(new Dimension(640, 480), app.getSize());
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof SplashWindow)
				assertFalse(windows[i].isDisplayable());

		// Size is stored as "width,height" and location as "x,y" in this user node; a second main
		// must read them.
		Preferences prefs = Preferences.userNodeForPackage(ApplicationManagerAppLoader.class).node(ApplicationManagerAppLoader.MAIN_RESOURCE_TAG);
		prefs.put("MAIN_FRAME_SIZE", "500,300");
		prefs.put("MAIN_FRAME_LOCATION", "10,20");
		try {
			ApplicationManagerAppLoader placed = startMain();
			assertEquals(new Dimension(500, 300), placed.getSize());
			assertEquals(new Point(10, 20), placed.getLocation());
			// the refresh thread fills the list at once
			for (int i = 0; i < 50 && placed.txtStatus.getText().length() == 0; i++)
				Thread.sleep(100);
			assertTrue(placed.txtStatus.getText().startsWith("Running applications: "));
		} finally {
			// Removing the node in finally keeps later runs on the bundle defaults.
			prefs.removeNode();
		}
	}

	@Test
	public void refreshShowsTheListSentWithTheCookies() {
		server.apps.clear();
		server.apps.addAll(APPS);
		// The action runs directly on the test thread with a null event, so the text is set by the
		// time it returns.
		app.actionGetApplicationList.actionPerformed(null);
		assertEquals("Running applications: 2\nEditor\nViewer\n", app.txtStatus.getText());
		// The two cookies reach the server joined by "; ".
		assertEquals("a; b", server.lastCookie);
	}

	@Test
	public void terminateAllAsksFirst() {
		server.apps.clear();
		server.apps.addAll(APPS);
		// The answering thread must start before the action, because the dialog blocks until it
		// gets a value.
		answerConfirmation(JOptionPane.NO_OPTION);
		app.actionResetServer.actionPerformed(null);
		assertEquals(APPS, server.apps);
		assertEquals("Running applications: 2\nEditor\nViewer\n", app.txtStatus.getText());
		// confirmationMessage is volatile, so the answering thread's write is visible here.
		assertEquals("Are you sure you want to terminate all applications?", confirmationMessage);

		// Yes sends the server's removeAllApp command, which empties the list and returns the zero
		// count.
		answerConfirmation(JOptionPane.YES_OPTION);
		app.actionResetServer.actionPerformed(null);
		assertTrue(server.apps.isEmpty());
		assertEquals("Running applications: 0\n", app.txtStatus.getText());
	}

	@Test
	public void refusedRequestKeepsTheText() throws Exception {
		// A second server with no cookie argument: requests under /secure/ carry no Cookie header
		// and get 403.
		ApplicationManagerServlet other = new ApplicationManagerServlet();
		ApplicationManagerAppLoader noSession = new ApplicationManagerAppLoader(new String[] {
				"connectionURL=http://127.0.0.1:" + other.start(0).getAddress().getPort()});
		try {
			noSession.invokeServerMethod(1);
			fail("no cookies, yet the server answered");
		} catch (Exception e) {
			// The failure must reach the caller, with the status in its message.
			assertTrue(e.getMessage(), e.getMessage().indexOf("403") >= 0);
		}
		noSession.txtStatus.setText("kept");
		// The action swallows the same failure and leaves the text untouched.
		noSession.actionGetApplicationList.actionPerformed(null);
		assertEquals("kept", noSession.txtStatus.getText());
		// This window was built directly, not by main, so the test disposes it itself.
		noSession.dispose();
	}

	@Test
	public void popupItemsCloseButtonAndCloseBoxExit() {
		ApplicationManagerAppLoader exiting = startMain();
		// A BUTTON3 press flagged as popup trigger at (10, 10) opens the popup synchronously.
		exiting.txtStatus.dispatchEvent(new MouseEvent(exiting.txtStatus, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 10, 10, 1, true, MouseEvent.BUTTON3));
		// The shown popup is the first element of the menu selection path.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		assertEquals(3, popup.getComponentCount());
		assertEquals("Refresh", ((JMenuItem) popup.getComponent(0)).getText());
		assertEquals("Terminate All", ((JMenuItem) popup.getComponent(1)).getText());
		JMenuItem exit = (JMenuItem) popup.getComponent(2);
		assertEquals("Exit", exit.getText());

		// The empty checkPermission allows every other check, including the later
		// setSecurityManager(null), while each exit becomes "exit " plus the status.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The first blocked exit leaves the window open, so all three paths can be tried on
			// it.
			assertExits(exit);
			assertExits(findButton(exiting.getContentPane(), "Close"));
			try {
				// dispatchEvent runs the close handler on this thread, so its exception surfaces
				// here.
				exiting.dispatchEvent(new WindowEvent(exiting, WindowEvent.WINDOW_CLOSING));
				fail("the close box did not exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			System.setSecurityManager(null);
		}
	}

	private static void assertExits(AbstractButton button) {
		try {
			// doClick runs the listeners synchronously, so the exit attempt throws here.
			button.doClick();
			fail(button.getText() + " did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
	}

	/**
	 * Depth-first search in component order; null when no button matches.
	 */
	private static JButton findButton(Container container, String text) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText()))
				return (JButton) children[i];
			// A JButton is also a Container, so a button whose text does not match is searched for
			// children too.
			if (children[i] instanceof Container) {
				JButton found = findButton((Container) children[i], text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Answers the next confirmation dialog, as the user would, once it shows. */
	private static void answerConfirmation(final int option) {
		// Polls every 100 ms, up to 100 tries (about 10 s), and takes the first showing JDialog,
		// whose first content child must be the JOptionPane. setValue closes the dialog and makes
		// the blocked showConfirmDialog return that option. If no dialog appears, the thread just
		// ends.
		new Thread() {
			public void run() {
				for (int tries = 0; tries < 100; tries++) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (windows[i] instanceof JDialog && windows[i].isShowing()) {
							JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
							confirmationMessage = pane.getMessage();
							pane.setValue(new Integer(option));
							return;
						}
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}
}
