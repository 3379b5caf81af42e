/*
 * Integration tests for the login servlet, the page guard tag and the JNDI page, run through the
 * deployed web.xml on Jetty. Each test builds its own HttpClient sessions. The login helper posts
 * credentials and returns the client, so its cookie carries the resulting session. Results are
 * read only from response bodies, status codes and redirects.
 */
package jp.co.mineren.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The servlets, the guard tag and the JNDI cache through WEB-INF/web.xml in the running Jetty.
 */
public class WebAppIT {

	/**
	 * Fragment of the login form's HTML, used to tell that the form was shown again.
	 */
	private static final String LOGIN_FORM = "name=\"j_username\"";

	/**
	 * The client still holds the login response, so callers can check its code or body directly.
	 */
	private HttpClient login(String user, String password) throws Exception {
		HttpClient client = new HttpClient();
		client.post("/login", "j_username=" + user + "&j_password=" + password);
		return client;
	}

	/*-----------------------<LogServlet>-----------------------*/
	@Test
	public void logServletAnswersEmptyPage() throws Exception {
		HttpClient client = new HttpClient().get("/log");
		assertEquals(200, client.code);
		assertTrue(client.contentType.startsWith("text/html"));
		assertEquals("", client.body);
	}

	/*-----------------------<HashAuthServlet>-----------------------*/
	@Test
	public void loginChangePasswordAndLogout() throws Exception {
		// A wrong password answers 200 with the form again, not a redirect.
		HttpClient client = login("guest", "wrong");
		assertEquals(200, client.code);
		assertTrue(client.body.contains(LOGIN_FORM));

		String before = client.cookie;
		client.post("/login", "j_username=guest&j_password=guest");
		assertEquals(302, client.code);
		// Comparing cookies checks that the session id is replaced on login.
		assertTrue(!client.cookie.equals(before)); // a new session id after login
		assertTrue(client.location.endsWith("/index.jsp"));
		assertTrue(client.get("/login").body.contains("user:\tguest"));
		assertTrue(client.get("/login?MODE=PWCHANGE").body.contains("j_password_confirm"));

		// A mismatched confirmation keeps the change form; a matching pair shows the user page,
		// and afterwards only the new password logs in.
		client.post("/login", "j_password=one&j_password_confirm=two");
		assertTrue(client.body.contains("j_password_confirm"));
		client.post("/login", "j_password=changed&j_password_confirm=changed");
		assertTrue(client.body.contains("group:\tdefault"));
		assertEquals(302, login("guest", "changed").code);
		assertTrue(login("guest", "guest").body.contains(LOGIN_FORM));

		// Sets the password back to "guest" so the other tests that log in as guest keep working.
		client.post("/login", "j_password=guest&j_password_confirm=guest");
		assertEquals(302, login("guest", "guest").code);

		// The request path is echoed into a link with HTML escaping, so "&" appears as "&amp;".
		assertTrue(client.get("/login;a&b").body.contains("\"/login;a&amp;b?MODE="));
		assertTrue(client.get("/login?MODE=LOGOUT").body.contains(LOGIN_FORM));
		assertTrue(client.get("/login").body.contains(LOGIN_FORM));
	}

	/*-----------------------<AuthTag>-----------------------*/
	@Test
	public void guardedPageNeedsUserOfGroup() throws Exception {
		HttpClient stranger = new HttpClient().get("/index.jsp");
		assertEquals(302, stranger.code);
		assertTrue(stranger.location.endsWith("/login"));
		// The stranger gets an empty body, so the guard stopped the page before any output.
		assertEquals("", stranger.body);

		// A logged-in guest is still redirected to login; only admin reaches the page.
		HttpClient guest = login("guest", "guest").get("/index.jsp");
		assertEquals(302, guest.code);
		assertTrue(guest.location.endsWith("/login"));

		HttpClient admin = login("admin", "admin").get("/index.jsp");
		assertEquals(200, admin.code);
		assertTrue(admin.body.contains("user: admin"));
	}

	/*-----------------------<AuthTag and JNDICacheFactory>-----------------------*/
	@Test
	public void jndiPageForbiddenToStrangers() throws Exception {
		// Strangers get 403 here instead of a redirect, while guest is allowed in.
		assertEquals(403, new HttpClient().get("/jndi.jsp").code);
		HttpClient guest = login("guest", "guest").get("/jndi.jsp");
		assertEquals(200, guest.code);
		assertTrue(guest.body.contains("greeting: Hello from JNDI"));
	}
}
