/*
 * Unit tests for AuthTag using Mockito mocks for the page context, session, request and response.
 * The tag's decisions are seen only through doEndTag's return value and the calls it makes on the
 * response. setUp gives every test the session attribute name "user" and the request URI
 * "/index.jsp".
 */
package jp.co.mineren.servlet.auth;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;

public class AuthTagTest {

	HttpSession session = mock(HttpSession.class);
	HttpServletRequest request = mock(HttpServletRequest.class);
	HttpServletResponse response = mock(HttpServletResponse.class);
	AuthTag tag = new AuthTag();

	@Before
	public void setUp() {
		PageContext pageContext = mock(PageContext.class);
		when(pageContext.getSession()).thenReturn(session);
		when(pageContext.getRequest()).thenReturn(request);
		when(pageContext.getResponse()).thenReturn(response);
		when(request.getRequestURI()).thenReturn("/index.jsp");
		tag.setPageContext(pageContext);
		tag.setName("user");
	}

	/** Calls the tag as a JSP page does for an empty tag; true when the rest of the page runs. */
	private boolean pageRuns() throws Exception {
		tag.doStartTag();
		// SKIP_PAGE from doEndTag means the tag stopped the page.
		return tag.doEndTag() != Tag.SKIP_PAGE;
	}

	@Test
	public void strangerStopsPageWith403OrRedirect() throws Exception {
		// With no session attribute and no error page the tag sends 403; with an error page and
		// selfpath "true" it redirects to the error page with the request URI appended.
		assertEquals(false, pageRuns());
		verify(response).sendError(403);

		tag.setErrorpage("/login?from=");
		tag.setSelfpath("true");
		assertEquals(false, pageRuns());
		verify(response).sendRedirect("/login?from=/index.jsp");

		// With no type set, any non-null attribute value lets the page run.
		when(session.getAttribute("user")).thenReturn("anything");
		assertEquals(true, pageRuns());
	}

	@Test
	public void authUserMustMatchUsernameOrGroupname() throws Exception {
		// With type AuthUser, a user passes when no username or groupname is set; once a groupname
		// is set, a matching username still lets a user of another group through.
		tag.setType("AuthUser");
		tag.setErrorpage("/login");
		when(session.getAttribute("user")).thenReturn(new AuthUser("guest", "pw"));
		assertEquals(true, pageRuns());

		tag.setGroupname("admin");
		assertEquals(false, pageRuns());
		tag.setUsername("guest");
		assertEquals(true, pageRuns());

		// An unknown type stops the page, and with an error page set it never sends 403.
		tag.setType("Other");
		assertEquals(false, pageRuns());
		verify(response, never()).sendError(403);
	}
}
