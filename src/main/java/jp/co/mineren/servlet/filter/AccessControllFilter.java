/*
 * Base for the redirecting access filters: doFilter asks the subclass's denyAccess whether to
 * refuse a request. When the answer is false the request goes down the chain; otherwise it is
 * redirected to DENY_URL under the context path. init must run first because it loads DENY_URL,
 * and subclasses call it before reading their own parameters.
 */
package jp.co.mineren.servlet.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * アクセス処理のフィルタクラス。
 */
public abstract class AccessControllFilter implements Filter{
	private static final String DENY_URL_KEY = "DENY_URL";
	// アクセスを拒否したときの戻り先URL
	private String denyUrl;
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		boolean denyFlg = denyAccess(request,response);
		if (!denyFlg) {
			chain.doFilter(request, response);
		} else {
			HttpServletResponse res = (HttpServletResponse)response;
			HttpServletRequest req = (HttpServletRequest)request;
			System.out.println("denyUrl="+denyUrl);
			// For context path /app and DENY_URL /denied.html the redirect goes to
			// /app/denied.html, and the chain is not called.
			res.sendRedirect(req.getContextPath() + denyUrl);
		}
	}
	public void init(FilterConfig filterConfig) throws ServletException {
		this.denyUrl = filterConfig.getInitParameter(DENY_URL_KEY);
		System.out.println("denyUrl="+denyUrl);
		if (denyUrl==null || denyUrl.equals("")) {
			throw new ServletException("DENY_URL not found.");
		}
		System.out.println("denyUrl="+denyUrl);
	}
	/*
	 * アクセスを拒否するかを判定する。
	 * @return  true:アクセスを拒否
	 */
	abstract protected boolean denyAccess(ServletRequest request, ServletResponse response);
	public void destroy() {}

}
