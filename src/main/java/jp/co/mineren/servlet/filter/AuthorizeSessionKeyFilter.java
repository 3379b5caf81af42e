/*
 * Lets a request through only when its session holds an attribute under the name given by the
 * SESSION_KEY init parameter; otherwise it is redirected to DENY_URL.
 */
package jp.co.mineren.servlet.filter;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/*
 * セッションキーを確認する。
 */
public class AuthorizeSessionKeyFilter extends AccessControllFilter {
	private static String SESSION_KEY="SESSION_KEY";
	// アクセスを認可するセッションキー
	private String sessionKey;

	@Override
	protected boolean denyAccess(ServletRequest request, ServletResponse response) {
		HttpServletRequest req = (HttpServletRequest)request;

		// getSession() creates a session when none exists, so a first-time visitor gets an empty
		// session and is denied.
		Object obj = req.getSession().getAttribute(sessionKey);
		if (obj==null) return true;
		return false;
	}
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);
		// セッションキーの取得
		this.sessionKey = filterConfig.getInitParameter(SESSION_KEY);
		System.out.println("sessionKey="+sessionKey);
		if (sessionKey==null || sessionKey.equals("")) {
			throw new ServletException("SESSION_KEY was not found.");
		}
	}

}
