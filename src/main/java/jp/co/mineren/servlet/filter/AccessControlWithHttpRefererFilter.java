/*
 * Denies requests whose Referer header is missing or whose host is not in a configured list, and
 * sends them to the base class's deny redirect. init lets the base class read DENY_URL, then
 * splits the comma-separated allow-referer parameter into trimmed host names. denyAccess compares
 * the Referer URL's host with each entry in turn.
 */
package jp.co.mineren.servlet.filter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class AccessControlWithHttpRefererFilter extends AccessControllFilter{
	private String HTTP_REFERER_KEY="Referer";
	private String[] allowReferer;
	private String delimiter=",";
	private boolean debug=true;


	@Override
	protected boolean denyAccess(ServletRequest request, ServletResponse response) {
		HttpServletRequest req=(HttpServletRequest)request;
		String referer=req.getHeader(HTTP_REFERER_KEY);
		// A request without a Referer is always denied. With debug on, every received header is
		// printed first.
		if (referer==null) {
			if (debug) {
				System.out.println("Not found any referer.");
				Enumeration headerNames=req.getHeaderNames();
				while (headerNames.hasMoreElements()) {
					String header=(String)headerNames.nextElement();
					System.out.println(header + ":\t" + req.getHeader(header));
				}
				return true;
			} else {
				return true;
			}
		}
		// 許可する文字列は Referer のホスト名と比べる
		String host;
		try {
			// Only the host part is compared, so the scheme, port and path of the Referer do not
			// matter. An unparsable Referer gets an empty host.
			host=new URL(referer).getHost();
		} catch (MalformedURLException e) {
			host="";
		}
		for (int i=0; i<this.allowReferer.length; i++) {
			if (host.equals(allowReferer[i])) return false;
		}
		if (debug) System.out.println("Not allowed referer: " + referer);
		return true;
	}
	public void init(FilterConfig filterConfig) throws ServletException{
		super.init(filterConfig);
		try {
			try {
				// Boolean.valueOf returns false for a missing value, so debug is on only when the
				// parameter reads true in any letter case.
				this.debug = Boolean.valueOf(filterConfig.getInitParameter("debug")).booleanValue();
				if (this.debug) System.out.println("AccessControlWithRefererFilter Initializing...");
			} catch (Exception e) {
			}
			String referers = filterConfig.getInitParameter("allow-referer");
			StringTokenizer st =new StringTokenizer(referers, delimiter);
			this.allowReferer = new String[st.countTokens()];
			int idx=0;
			while(st.hasMoreTokens()){
				allowReferer[idx] = st.nextToken().trim();
				if (this.debug) System.out.println(allowReferer[idx]);
				idx++;
			}
		} catch (Exception e) {
			throw new ServletException(e.getMessage(),e);
		}
	}
}
