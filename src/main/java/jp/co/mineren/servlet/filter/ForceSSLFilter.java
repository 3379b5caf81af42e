/*
 * Redirects every request whose scheme is not https to DENY_URL, so the filtered resources are
 * served only over HTTPS. With debug on, the scheme, Referer and remote address of each refused
 * request are printed.
 */
package jp.co.mineren.servlet.filter;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ForceSSLFilter extends AccessControllFilter {
	private boolean debug;

	@Override
	protected boolean denyAccess(ServletRequest request, ServletResponse response) {
		if (!request.getScheme().equals("https")) {
			if (this.debug) {
				System.out.println("ForceSSLFilter#InvalidScheme:\t" + request.getScheme());
				System.out.println("Referer:\t" +(((HttpServletRequest)request).getHeader("Referer")));
				System.out.println("RemoteAddr:\t" +(request.getRemoteAddr()));
			}
			return true;
		}
		return false;
	}

	public void init(FilterConfig filterConfig) throws ServletException{
		super.init(filterConfig);
		try {
			// A missing or non-true value gives false through Boolean.valueOf, so debug is on only
			// when it is configured as true.
			this.debug = Boolean.valueOf(filterConfig.getInitParameter("debug")).booleanValue();
			if (this.debug) System.out.println("ForceSSLFilter Initializing..." + filterConfig.getFilterName());
		} catch (Exception e) {
			this.debug = false;
		}
	}
}
