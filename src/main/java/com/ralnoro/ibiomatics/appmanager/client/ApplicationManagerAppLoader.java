/*
 * Swing window that shows a server's list of applications for the user, refreshed every five
 * seconds, and lets the user terminate all of them. Each GUI action calls invokeServerMethod,
 * which builds a servlet URL from the "connectionURL" command-line argument and a command query.
 * It forwards stored cookies and reads one serialized object back as the text to display. The
 * argument-taking constructor builds the GUI and then starts RefreshThread. main sizes and places
 * that window from user preferences, falling back to resource defaults.
 */
package com.ralnoro.ibiomatics.appmanager.client;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.nls.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Application manager client. Also has a main entry point for the standalone Application version.
 */
public class ApplicationManagerAppLoader extends Application {
	private static final String CLASS_NAME = ApplicationManagerAppLoader.class.getName();	
	/**
	 * Simple class name plus a dot, "ApplicationManagerAppLoader.", used as the prefix for
	 * resource keys and as the preferences node name.
	 */
	static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1)+".";
	static final Log logger = LogFactory.getLog(CLASS_NAME);

	/**
	 * Codes accepted by invokeServerMethod, each mapped to a "command" query value there.
	 */
	private static final int REMOVE_ALL_APP = 0;
	private static final int GET_USER_APP_LIST = 1;


	private JRootPane root;
	private Container contPane;

	// GUI variables
	//
	JTextArea txtStatus = null;
    private JScrollPane scrollPane = null;

    private JPanel controlButtonPanel = null;

    private JButton btnResetServer = null;

    private JButton btnClose = null;
    
    /**
     * RefreshThread keeps looping only while this field refers to it, so pointing the field
     * elsewhere ends the loop after the current pass.
     */
    private RefreshThread refreshThread = null;

	// GUI actions
	//
	AbstractAction actionFileExit = new AbstractAction("Exit") {
		public void actionPerformed(ActionEvent ev) {
			ApplicationManagerAppLoader.this.dispose();
			System.exit(0);
		}
	};
	//
	//
	AbstractAction actionGetApplicationList = new AbstractAction("Refresh") {
		// On success the server text replaces the display and both scroll bars return to the
		// top-left; on failure the trace is printed and the old text stays. RefreshThread also
		// calls this with a null event.
		public void actionPerformed(ActionEvent ev) {
			String appList;
			try {
				appList = invokeServerMethod(GET_USER_APP_LIST);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
            txtStatus.setText(appList);
            scrollPane.getVerticalScrollBar().setValue(0);
            scrollPane.getHorizontalScrollBar().setValue(0);
		}
	};
	//
	// GUI actions
	//
	AbstractAction actionResetServer = new AbstractAction("Terminate All") {
		// The list is fetched first, so declining the confirmation still refreshes the display
		// with the current list. Confirming shows the server's reply to removeAllApp instead. A
		// failure in either request leaves the display unchanged.
		public void actionPerformed(ActionEvent ev) {
			String appList;
			try {
				appList = invokeServerMethod(GET_USER_APP_LIST);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
            if (Utils.requestConfirmation(ApplicationManagerAppLoader.this, RB.getStringResource(MAIN_RESOURCE_TAG, "areyousuretermallapplication.txt"))) {
    			try {
    				appList = invokeServerMethod(REMOVE_ALL_APP);
    			} catch (Exception e) {
    				e.printStackTrace();
    				return;
    			}
            }
            txtStatus.setText(appList);
            scrollPane.getVerticalScrollBar().setValue(0);
            scrollPane.getHorizontalScrollBar().setValue(0);
		}
	};



	//
    // Constructors
   //
    public ApplicationManagerAppLoader() {
		super();
    }

    public ApplicationManagerAppLoader(final String args[]) {
		super(args);

		// Closing the window ends the whole JVM, which also stops the refresh thread.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				ApplicationManagerAppLoader.this.dispose();
				System.exit(0);
			}
		});


		root = getRootPane();
		contPane = root.getContentPane();
		setMainTitle(this, RB.getStringResource("ApplicationManagerAppLoader.app.main.title.txt"));
		contPane.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		mainPanel.setLayout(gridBag);


		// Server output
		//
		//
		txtStatus = new JTextArea();
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.EAST;
		gridBag.setConstraints(txtStatus, c);
		mainPanel.add(txtStatus);
	             
	    // The scroll pane makes txtStatus its viewport view, which moves it out of mainPanel
	    // because a component has one parent, so only the scroll pane fills cell (0,0).
	    scrollPane = new JScrollPane(txtStatus);
	    txtStatus.addMouseListener(new PopupRequester() {
			// A new popup menu with the three actions is built each time this method is called.
			protected JPopupMenu getPopupMenu() {
				JMenuItem mi;
				JPopupMenu retval = new JPopupMenu();
				retval.add(mi = new JMenuItem(actionGetApplicationList));
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.ALT_DOWN_MASK));
				retval.add(mi = new JMenuItem(actionResetServer));
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.ALT_DOWN_MASK));
				retval.add(mi = new JMenuItem(actionFileExit));
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.ALT_DOWN_MASK));
				return retval;
			}
		});

	    // The one constraints object is reused, so every field is reset to keep earlier values
	    // from leaking into this component.
	    c.weightx = 1;
		c.weighty = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(scrollPane, c);
		mainPanel.add(scrollPane);
		
		
		// Control buttons
		//
		//
		controlButtonPanel = new JPanel();
		// This panel shares the GridBagLayout instance with mainPanel; constraints registered
		// through gridBag are stored per component.
		controlButtonPanel.setLayout(gridBag);
		// Row 1 below the output with zero weights, so the scroll pane receives all extra space.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(controlButtonPanel, c);
		mainPanel.add(controlButtonPanel);	// add controlButtons to main panel
		

		// close button
		//
		//
		btnClose = new JButton(Utils.getCommonStringResource("Close.txt"));
		btnClose.addActionListener(actionFileExit);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.CENTER;
		gridBag.setConstraints(btnClose, c);
		controlButtonPanel.add(btnClose);


		// Finish with app
		//
		//
	    contPane.removeAll();
	    contPane.add(mainPanel);		// add the main panel content pane
		root.updateUI();
		
		
		// The splash window is closed only after the GUI is assembled.
		splashWindow.close();
		
		// Started last because the refresh action needs txtStatus and scrollPane to exist; its
		// first pass refreshes at once.
		refreshThread = new RefreshThread(this);
		refreshThread.start();
    }

    
	/**
	 * For a base URL B and GET_USER_APP_LIST this requests
	 * "B/secure/ApplicationManagerServlet?command=appList"; unknown codes fall back to appList. A
	 * missing "connectionURL" yields "null/secure/..." and the URL constructor throws.
	 */
	final String invokeServerMethod(int methodCode) throws Exception {
		final String ApplicationManagerApplicationServletURL = "/secure/ApplicationManagerServlet";
		String commandServlet = (String) commandLineArguments.get("connectionURL");
		commandServlet = commandServlet + ApplicationManagerApplicationServletURL;
		switch (methodCode) {
			case GET_USER_APP_LIST:
				commandServlet = commandServlet + "?command=appList";
				break;
			case REMOVE_ALL_APP:
				commandServlet = commandServlet + "?command=removeAllApp";
				break;
			default: // use GET_USER_APP_LIST
				commandServlet = commandServlet + "?command=appList";
				break;
		}
		URL servlet = new URL(commandServlet);

		// This setting is static and applies to every HttpURLConnection in the JVM. A redirect
		// response is therefore returned as is and fails the HTTP_OK check below.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection con = (HttpURLConnection) servlet.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


		// Cookies are joined into one header, so {"a=1", "b=2"} becomes "a=1; b=2". A null or
		// empty array sends no Cookie header.
		String[] connectionCookies = (String[]) commandLineArguments.get("connectionCookies");
		if (connectionCookies != null && connectionCookies.length >= 1) {
			StringBuffer cookiestr = new StringBuffer(connectionCookies[0]);
			for (int i = 1; i < connectionCookies.length; i++) {
				logger.debug("Setting cookie: #" + i);
				cookiestr.append("; ");
				cookiestr.append(connectionCookies[i]);
			}
			con.addRequestProperty("Cookie", cookiestr.toString());
		}
		
		
		//
		// Check the connection response code, 
		// then read the connection stream.
		//
		//
		try {
			// Any status other than 200 throws with the code and message; the finally block
			// disconnects on every path.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("Bad response code from the server: " + con.getResponseCode() + ": " + con.getResponseMessage());
			ObjectInputStream ois = new ObjectInputStream(con.getInputStream());
			Object obj = ois.readObject();
			// The server may send a Throwable instead of a String, and it is rethrown as the
			// cause. Any other object type fails the String cast.
			if (obj instanceof Throwable) {
				((Throwable) obj).printStackTrace();
				throw new Exception("Exception received from server", (Throwable) obj);
			}
			return (String)obj;
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Standalone entry point.
	 */
	public static void main(String[] args) {
		// The GUI is built and refreshing has started before size and location are applied.
		ApplicationManagerAppLoader app = new ApplicationManagerAppLoader(args);
		Preferences selPrefs = Preferences.userNodeForPackage(ApplicationManagerAppLoader.class).node(MAIN_RESOURCE_TAG);
		
		// The value must be "width,height", so "600,400" gives x=600 and y=400. A value without a
		// comma throws, because indexOf returns -1.
		String tmpString = selPrefs.get("MAIN_FRAME_SIZE", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationSize.txt"));
		int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
		int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
		logger.debug(ApplicationManagerAppLoader.class + " frame size = " + tmpString + " = " + x + ", " + y);
		app.setSize(x, y);

		tmpString = selPrefs.get("MAIN_FRAME_LOCATION", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationLocation.txt"));
		logger.debug(ApplicationManagerAppLoader.class + " frame location = " + tmpString + " = " + x + ", " + y);
		// "center" in any letter case centers the frame on screen; any other value is parsed as
		// "x,y" like the size.
		if ("center".equalsIgnoreCase(tmpString)) {
			app.setLocationRelativeTo(null); // center on screen
		} else {
			x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
			y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
			app.setLocation(x, y);
		}

		app.show();
	}

    
	/**
	 * Refreshes the owning window every 5000 ms through the same action the popup menu uses.
	 */
	private static class RefreshThread extends Thread {
		private final ApplicationManagerAppLoader loader;
		
		private RefreshThread(ApplicationManagerAppLoader loader) {
			this.loader = loader;
		}
		
		public void run() {
			Thread thisThread = Thread.currentThread();
			// The condition is rechecked on every pass; an interrupt only cuts the sleep short,
			// because the exception is swallowed and the loop continues.
			while (loader.refreshThread == thisThread) {
				try {
					loader.actionGetApplicationList.actionPerformed(null);
					sleep(5000);
				} catch (InterruptedException e) {
				}				
			}
		}
	}

}
