/*
 * Covers the install-referrer step of start-up. A referrer service is registered in Robolectric's
 * package manager. The app's HTTPS conversion request is routed to a local HTTP server, which
 * records each query and answers with a chosen status. The stored response code is then read from
 * the spmetrica preferences. A 200 reply is stored and stops later requests; a failed reply stores
 * nothing, so the next start sends again.
 */
package com.torleto.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.finsky.externalreferrer.InstallReferrerBinder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

public class InstallReferrerTest extends GameTestBase {
	/**
	 * The raw referrer the service hands out; the tests expect it parsed, encoded and echoed in
	 * the query.
	 */
	static final String REFERRER = "clickid=abc123&utm_source=ad";
	/**
	 * Static because the handler is installed once, in the static block. Volatile because each
	 * test's server gets a new port, which the handler reads on whatever thread opens the
	 * connection.
	 */
	static volatile int serverPort;

	// https://clicks.example, the conversion address GameActivity names, goes to this test's server
	static {
		// The JVM accepts a stream handler factory only once, hence the static block. Returning
		// null leaves other protocols to the JDK's handlers, and an https URL to any other host
		// fails with an IOException.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				if (!"clicks.example".equals(url.getHost()))
					throw new IOException("this test routes only clicks.example");
				// Path and query are kept, so the server sees the request the app built, only over
				// plain HTTP.
				return new URL("http", "127.0.0.1", serverPort, url.getFile()).openConnection();
			}
		});
	}

	HttpServer server;
	List<String> queries = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because the server thread reads it while the test thread changes it between starts.
	 */
	volatile int status = 200;
	/**
	 * Preference file where the app stores the conversion reply's code; 0 means nothing is stored
	 * yet.
	 */
	SharedPreferences marks = RuntimeEnvironment.getApplication().getSharedPreferences("spmetrica", Context.MODE_PRIVATE);

	@Before
	public void serveTheMarkAndThePlayStore() throws IOException {
		// Port 0 lets the system choose a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/conversion", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		serverPort = server.getAddress().getPort();

		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = "com.android.vending";
		playStore.versionCode = 90000000;
		playStore.applicationInfo = new ApplicationInfo();
		playStore.applicationInfo.packageName = playStore.packageName;
		packages.installPackage(playStore);
		// The package, service, intent filter and binder together let the app's bind for the
		// referrer action reach a binder that returns REFERRER.
		ComponentName service = new ComponentName(playStore.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		packages.addServiceIfNotPresent(service);
		packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
		shadowOf(app).setComponentNameAndServiceForBindService(service, new InstallReferrerBinder(REFERRER, 1700000000, 1700000100));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void theReferrerIsReportedAndTheMarkSentOncePerInstall() throws Exception {
		start();
		// Waits on the stored code, because both the request and the write happen off the test
		// thread.
		waitFor(() -> marks.getInt("respcode", 0) == 200);
		assertEquals(1, queries.size());
		String query = queries.get(0);
		// These checks pin the start, the bundle parameter carrying the package name, and the end,
		// where origref holds the whole referrer URL-encoded; the middle is not checked.
		assertTrue(query, query.startsWith("clickid=abc123%26utm_source&"));
		assertTrue(query, query.contains("&bundle=com.torleto.nearme.gamecenter&"));
		assertTrue(query, query.endsWith("&origref=clickid%3Dabc123%26utm_source%3Dad"));
		// The referrer is also logged as a utm_source event, with the raw string as src.
		assertEquals("event utm_source {\"src\":\"" + REFERRER + "\"}", ShadowLog.getLogsForTag("YandexMetrica").get(0).msg);

		// The second launch finds the stored 200 and must send nothing; the sleep gives any
		// wrongly sent request time to arrive.
		start();
		Thread.sleep(300);
		assertEquals(1, queries.size());
	}

	@Test
	public void aFailedMarkStoresNothingAndIsSentAgainOnTheNextStart() throws Exception {
		status = 500;
		start();
		waitFor(() -> queries.size() == 1);
		// Gives the app time to handle the 500 reply, so a wrongly stored code would show up in
		// the check below.
		Thread.sleep(300);
		assertEquals(0, marks.getInt("respcode", 0));

		status = 200;
		// On the next start the request is sent again, and its 200 is stored, for two requests in
		// all.
		start();
		waitFor(() -> marks.getInt("respcode", 0) == 200);
		assertEquals(2, queries.size());
	}
}
