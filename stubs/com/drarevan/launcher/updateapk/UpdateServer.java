package com.drarevan.launcher.updateapk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the launcher's update server, for runs and tests on this machine (it runs in a JVM, not on a phone).
 * Serves launcher_latest_version.xml and launcher_changelog_VERSION_COUNTRY.xml, in the format UpdateDialog parses,
 * on 127.0.0.1; any other file is 404. Point the setting "updateServerUrl" (preferences "Settings") at getUrl().
 */
public class UpdateServer {

	private final HttpServer mServer;
	private final Map<String, String> mFiles = new ConcurrentHashMap<String, String>();
	private final AtomicInteger mRequests = new AtomicInteger();
	private volatile CountDownLatch mHold = new CountDownLatch(0);

	private UpdateServer(int latestVersion) throws IOException {
		mFiles.put("launcher_latest_version.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version str=\""
				+ latestVersion + "\"/></update>\n");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				mRequests.incrementAndGet();
				try {
					mHold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				String path = exchange.getRequestURI().getPath();
				String file = mFiles.get(path.substring(path.lastIndexOf('/') + 1));
				byte[] body = (file == null ? "" : file).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	/** Starts a server whose latest version is latestVersion. */
	public static UpdateServer start(int latestVersion) throws IOException {
		return new UpdateServer(latestVersion);
	}

	/** Serves the change log of a version for a country code (UpdateDialog asks for the locale's country, then US). */
	public void addChangeLog(int version, String country, String... lines) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<changelog>\n");
		for (String line : lines) {
			xml.append("<log str=\"").append(line.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
					.append("\"/>\n");
		}
		mFiles.put("launcher_changelog_" + version + "_" + country + ".xml", xml.append("</changelog>\n").toString());
	}

	/** The address to put in the setting "updateServerUrl". */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/launcher/";
	}

	/** Requests received so far. */
	public int getRequestCount() {
		return mRequests.get();
	}

	/** Holds the answers back (at most 10 s each) until release(). */
	public void hold() {
		mHold = new CountDownLatch(1);
	}

	public void release() {
		mHold.countDown();
	}

	public void stop() {
		release();
		mServer.stop(0);
	}
}
