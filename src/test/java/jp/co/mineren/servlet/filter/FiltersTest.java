/*
 * Unit tests for the servlet filters with a mocked request, response and chain. They cover init
 * failures, IP list parsing, errors thrown downstream and https requests, which the integration
 * tests do not reach. The config helper turns name/value pairs into a mocked FilterConfig whose
 * unstubbed parameters return null, so each test states only the params it needs.
 */
package jp.co.mineren.servlet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class FiltersTest {

	HttpServletRequest request = mock(HttpServletRequest.class);
	HttpServletResponse response = mock(HttpServletResponse.class);
	FilterChain chain = mock(FilterChain.class);

	/**
	 * Parameters come as name/value pairs.
	 */
	private FilterConfig config(String... params) {
		FilterConfig config = mock(FilterConfig.class);
		for (int i = 0; i < params.length; i += 2) {
			when(config.getInitParameter(params[i])).thenReturn(params[i + 1]);
		}
		return config;
	}

	/**
	 * Passes only when init throws ServletException; any other exception propagates and fails the
	 * test.
	 */
	private void assertInitFails(Filter filter, String... params) {
		try {
			filter.init(config(params));
			fail(filter.getClass().getSimpleName() + " started without a required init-param");
		} catch (ServletException e) {
		}
	}

	@Test
	public void missingRequiredInitParamStopsStart() {
		// ForceSSLFilter fails with no params. The other filters get DENY_URL but lack another
		// param, and the two AccessCountPerTimeFilter cases show that LIMIT_COUNT and
		// RESET_INTERVAL are each required.
		assertInitFails(new ForceSSLFilter());
		assertInitFails(new AuthorizeSessionKeyFilter(), "DENY_URL", "/deny.html");
		assertInitFails(new AccessControlWithHttpRefererFilter(), "DENY_URL", "/deny.html");
		assertInitFails(new AccessCountPerTimeFilter(), "DENY_URL", "/deny.html", "RESET_INTERVAL", "1000");
		assertInitFails(new AccessCountPerTimeFilter(), "DENY_URL", "/deny.html", "LIMIT_COUNT", "1");
	}

	@Test
	public void ipAddressFilterDefaultAllowDeniesListedAddress() throws Exception {
		IPAddressFilter filter = new IPAddressFilter();
		// The deny list is comma-and-space separated. A listed address gets 403 without the chain
		// being called, and an unlisted address passes.
		filter.init(config("default-access", "allow", "deny-addresses", "10.0.0.1, 10.0.0.2", "debug", "false"));
		when(request.getRemoteAddr()).thenReturn("10.0.0.2");
		filter.doFilter(request, response, chain);
		verify(response).sendError(403);
		verify(chain, never()).doFilter(request, response);

		when(request.getRemoteAddr()).thenReturn("10.0.0.3");
		filter.doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
	}

	@Test
	public void ipAddressFilterPassesDownstreamErrorOn() throws Exception {
		ServletException error = new ServletException("downstream");
		// The chain is stubbed to throw, so the loop checks that, for both default-access values,
		// the filter rethrows the same exception instance instead of wrapping it or answering 403.
		doThrow(error).when(chain).doFilter(request, response);
		when(request.getRemoteAddr()).thenReturn("10.0.0.3");
		String[] defaults = { "allow", "deny" };
		for (int i = 0; i < defaults.length; i++) {
			IPAddressFilter filter = new IPAddressFilter();
			filter.init(config("default-access", defaults[i], "allow-addresses", "10.0.0.3", "debug", "false"));
			try {
				filter.doFilter(request, response, chain);
				fail("the downstream error was swallowed");
			} catch (ServletException e) {
				assertEquals(error, e);
			}
		}
		verify(chain, times(2)).doFilter(request, response);
		verify(response, never()).sendError(403);
	}

	/** without PROPERTY_FILE_PATH the filter reads its own init-params */
	@Test
	public void accessCountFilter2WithoutPropertyFile() throws Exception {
		AccessCountPerTimeFilter2 filter = new AccessCountPerTimeFilter2();
		// LIMIT_COUNT 0 puts even the first request over the limit, and the empty context path
		// leaves the redirect as the bare DENY_URL.
		filter.init(config("DENY_URL", "/deny.html", "LIMIT_COUNT", "0", "RESET_INTERVAL", "10000"));
		when(request.getContextPath()).thenReturn("");
		filter.doFilter(request, response, chain);
		filter.destroy();
		verify(response).sendRedirect("/deny.html");
	}

	/** loopback http of the integration tests cannot reach this branch */
	@Test
	public void forceSSLLetsHttpsThrough() throws Exception {
		ForceSSLFilter filter = new ForceSSLFilter();
		filter.init(config("DENY_URL", "/deny.html"));
		// verifyNoInteractions confirms the https path passes the request on without redirecting
		// or touching the response.
		when(request.getScheme()).thenReturn("https");
		filter.doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
		verifyNoInteractions(response);
	}
}
