/*
 * Stand-in for the server's ApplicationManagerServlet, which can't be had here.
 * It holds the running applications named when it starts, answers the client's
 * appList and removeAllApp commands with one Java-serialized String, refuses a
 * request under /secure/ with no Cookie header (403, as the server's secure area
 * does with no session; the sign-in itself is not rebuilt), and prints each
 * request with its Cookie header. It listens on 127.0.0.1 only.
 *
 * Start: java stubs/ApplicationManagerServlet.java PORT APP...
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApplicationManagerServlet implements HttpHandler {
	/** The running applications. */
	public final List apps = new ArrayList();

	/** The Cookie header of the last request. */
	public String lastCookie;

	public static void main(String[] args) throws IOException {
		ApplicationManagerServlet servlet = new ApplicationManagerServlet();
		servlet.apps.addAll(Arrays.asList(args).subList(1, args.length));
		HttpServer server = servlet.start(Integer.parseInt(args[0]));
		System.out.println("ApplicationManagerServlet stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Listens on 127.0.0.1 at the port (0: a free one). */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		lastCookie = ex.getRequestHeaders().getFirst("Cookie");
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " Cookie: " + lastCookie);
		if (path.indexOf("/secure/") >= 0 && lastCookie == null) {
			send(ex, 403, null);
		} else if (!path.endsWith("/secure/ApplicationManagerServlet")) {
			send(ex, 404, null);
		} else if ("command=appList".equals(query)) {
			send(ex, 200, appList());
		} else if ("command=removeAllApp".equals(query)) {
			apps.clear();
			send(ex, 200, appList());
		} else {
			send(ex, 400, null);
		}
	}

	private String appList() {
		StringBuffer list = new StringBuffer("Running applications: " + apps.size() + "\n");
		for (Iterator it = apps.iterator(); it.hasNext();)
			list.append(it.next()).append('\n');
		return list.toString();
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(body);
			out.close();
			ex.sendResponseHeaders(status, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
		}
		ex.close();
	}
}
