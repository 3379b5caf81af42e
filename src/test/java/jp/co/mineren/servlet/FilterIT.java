package jp.co.mineren.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The access filters through WEB-INF/web.xml in the running Jetty.
 */
public class FilterIT {

	/** A GET from the second loopback address 127.0.0.2; the whole response. */
	private String getFrom127002(String path) throws Exception {
		Socket socket = new Socket();
		try {
			socket.bind(new InetSocketAddress("127.0.0.2", 0));
			socket.connect(new InetSocketAddress("127.0.0.1", 18080));
			// An HTTP/1.0 request lets the server close the connection after its response, which
			// is what ends readAll's loop.
			socket.getOutputStream().write(("GET " + path
					+ " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n").getBytes("ISO-8859-1"));
			return HttpClient.readAll(socket.getInputStream(), "Shift_JIS");
		} finally {
			socket.close();
		}
	}

	/*-----------------------<IPAddressFilter>-----------------------*/
	@Test
	public void ipAddressFilterAllowsListedAddressOnly() throws Exception {
		assertEquals(200, new HttpClient().get("/ip/").code);
		// The raw response begins with the status line, so the check is on its text rather than a
		// parsed code.
		assertTrue(getFrom127002("/ip/").startsWith("HTTP/1.1 403"));
	}

	/*-----------------------<MaintenanceFilter>-----------------------*/
	@Test
	public void maintenancePageWhileFileExists() throws Exception {
		File page = new File("target/maintenance.html");
		Files.write(page.toPath(), "<p>\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d</p>".getBytes("Shift_JIS"));
		try {
			assertTrue(getFrom127002("/maintenance/").contains("\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d"));
			assertEquals("ok", new HttpClient().get("/maintenance/").body.trim());
		} finally {
			page.delete();
		}
		// After the file is deleted, the same address gets the normal content again.
		String response = getFrom127002("/maintenance/");
		assertTrue(response.startsWith("HTTP/1.1 200"));
		assertTrue(response.trim().endsWith("ok"));
	}

	/*-----------------------<AccessControlWithHttpRefererFilter>-----------------------*/
	@Test
	public void refererFilterNeedsAllowedReferer() throws Exception {
		HttpClient client = new HttpClient().get("/referer/");
		assertEquals(302, client.code);
		assertTrue(client.location.endsWith("/deny.html"));
		// A referer naming localhost only in its query string is still refused; only the referer
		// carrying the server's own host and port passes.
		assertEquals(302, client.get("/referer/", "Referer", "http://example.com/").code);
		assertEquals(302, client.get("/referer/", "Referer", "http://example.com/?q=localhost").code);
		assertEquals(200, client.get("/referer/", "Referer", "http://127.0.0.1:18080/").code);
	}

	/*-----------------------<AccessCountPerTimeFilter>-----------------------*/
	@Test
	public void rateLimitRedirectsOverLimitCount() throws Exception {
		HttpClient client = new HttpClient();
		// On one client, three requests pass and the fourth is redirected to the deny page.
		for (int i = 0; i < 3; i++) {
			assertEquals(200, client.get("/count/").code);
		}
		assertEquals(302, client.get("/count/").code);
		assertTrue(client.location.endsWith("/deny.html"));
	}

	/*-----------------------<AccessCountPerTimeFilter2>-----------------------*/
	@Test
	public void reloadingRateLimitTakesNewLimitFromFile() throws Exception {
		File file = new File("target/it/count.properties");
		byte[] original = Files.readAllBytes(file.toPath());
		// The new limit is written over the property file, and the original bytes are written back
		// in finally.
		Files.write(file.toPath(), "LIMIT_COUNT=1000\nRESET_INTERVAL=3600000\nPROPERTY_FILE_CHECK_INTERVAL=5000\n".getBytes("ISO-8859-1"));
		try {
			// the file allowed 3 requests in 10 s, so 8 in a row pass only with the new limit
			HttpClient client = new HttpClient();
			boolean allPassed = false;
			// Polls for up to 15 rounds one second apart, because the filter picks up the changed
			// file only after its own check interval; the loop stops at the first round in which
			// all eight requests pass.
			for (int round = 0; round < 15 && !allPassed; round++) {
				Thread.sleep(1000);
				allPassed = true;
				for (int i = 0; i < 8; i++) {
					allPassed &= client.get("/count2/").code == 200;
				}
			}
			assertTrue(allPassed);
		} finally {
			Files.write(file.toPath(), original);
		}
	}

	/*-----------------------<AuthorizeSessionKeyFilter>-----------------------*/
	@Test
	public void sessionKeyFilterNeedsLogin() throws Exception {
		HttpClient client = new HttpClient().get("/member/");
		assertEquals(302, client.code);
		assertTrue(client.location.endsWith("/login"));
		// The post carries the client's session cookie, so the following GET runs in the logged-in
		// session.
		client.post("/login", "j_username=admin&j_password=admin");
		assertEquals(200, client.get("/member/").code);
	}

	/*-----------------------<ForceSSLFilter>-----------------------*/
	@Test
	public void forceSSLRedirectsHttp() throws Exception {
		// A plain-http request is redirected to the deny URL.
		HttpClient client = new HttpClient().get("/ssl/");
		assertEquals(302, client.code);
		assertTrue(client.location.endsWith("/deny.html"));
	}
}
