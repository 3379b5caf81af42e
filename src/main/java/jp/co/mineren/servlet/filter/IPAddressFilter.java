/*
 * Grants or refuses requests by the client's remote address. init builds one map from each address
 * to the marker allow or deny out of two comma-separated lists, and a default-access policy
 * decides what happens to unlisted addresses. doFilter looks up the address and either continues
 * the chain or calls denyAccess, which here sends 403. A subclass can override denyAccess and
 * return false to let a refused address through after all.
 */
package jp.co.mineren.servlet.filter;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class IPAddressFilter
implements Filter{

	protected HashMap addresses = null;
	protected boolean defaultAccess = false;
	protected boolean debug = true;
	private String delimiter =",";
	protected FilterConfig filterConfig = null;

	public void destroy(){
		this.addresses = null;
		this.filterConfig = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException{

		// With default-access allow, only addresses marked deny are refused. Otherwise only
		// addresses marked allow pass, so an unlisted address is refused.
		if (defaultAccess) {
			// パラメータがdeny(許可されていないIPアドレス)の場合
			if ("deny".equals(addresses.get(request.getRemoteAddr()))){
				// A true result means the response was already written, so nothing more is done.
				if (denyAccess(request, response)) {
				} else {
					chain.doFilter(request, response);
				}
			} else { // 該当する設定なしを含む
				chain.doFilter(request,response);
			}

		} else {   //defaultAccess == false
			// パラメータがallow(許可されているIPアドレス)の場合
			if ("allow".equals(addresses.get(request.getRemoteAddr()))){
				chain.doFilter(request,response);
			} else { // 該当する設定なしを含む
				if (denyAccess(request, response)) {
				} else {
					chain.doFilter(request, response);
				}
			}

		}
	}
	public void init(FilterConfig filterConfig) throws ServletException{
		this.filterConfig=filterConfig;
		String addr = null;
		StringTokenizer st=null;

		// default "allow" "deny"
		if(filterConfig.getInitParameter("default-access")!=null) {
			String v = filterConfig.getInitParameter("default-access");
			if (v.equals("allow")){
				defaultAccess = true;
			} else {
				defaultAccess = false;
			}
		}

		addresses = new HashMap();
		try{
			addr = filterConfig.getInitParameter("allow-addresses");
			// A missing parameter makes the tokenizer throw NullPointerException, which is caught
			// and leaves that list empty. Entries are trimmed, so spaces after the commas do not
			// matter.
			st =new StringTokenizer(addr, delimiter);
			while(st.hasMoreTokens()){
				addresses.put(st.nextToken().trim(),"allow");
			}
		}catch(NullPointerException e){
		}
		try{
			// The deny list is loaded second, so an address that appears in both lists ends up
			// marked deny.
			addr = filterConfig.getInitParameter("deny-addresses");
			st =new StringTokenizer(addr, delimiter);
			while(st.hasMoreTokens()){
				addresses.put(st.nextToken().trim(),"deny");
			}
		}catch(NullPointerException e){
		}
		try {
			// Boolean.valueOf never throws and returns false for a missing value, so the default
			// of true is replaced unless the parameter reads true.
			this.debug = Boolean.valueOf(filterConfig.getInitParameter("debug")).booleanValue();
		} catch (Exception e) {
		}
		//デバッグ
		if (debug) {
			System.out.println("IPAddressFilter Initializing...");
			System.out.println(filterConfig.getInitParameter("default-access"));
			System.out.println(filterConfig.getInitParameter("allow-addresses"));
			System.out.println(filterConfig.getInitParameter("deny-addresses"));
			System.out.println(defaultAccess);
			System.out.println(addresses);
		}
	}

	/*
	 * @return true:処理を終了する(何もしない)
	 */
	protected boolean denyAccess(ServletRequest request, ServletResponse response) throws IOException {
		if (debug) System.out.println("Denied access: " + request.getRemoteAddr());
		HttpServletResponse httpserv = (HttpServletResponse)response;
		httpserv.sendError(HttpServletResponse.SC_FORBIDDEN);
		return true;
	}
}
