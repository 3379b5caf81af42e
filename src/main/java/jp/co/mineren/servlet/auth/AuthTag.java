/*
 * Guards a JSP page. When the tag ends, it checks that the session holds an attribute under the
 * configured name, and for type AuthUser also that the attribute matches a required user or group.
 * If the check passes, the rest of the page is evaluated. Otherwise the response gets a 403 error
 * or a redirect to errorpage, and page evaluation is skipped. Attributes set through the setters
 * before doEndTag decide every step.
 */
package jp.co.mineren.servlet.auth;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AuthTag extends TagSupport {

	String name;// セッションの使用する変数の名前
	String type;// セッションに使用する変数の型名
	String errorpage;// 認証に失敗した時のリダイレクト先
	String username;
	String groupname;
	boolean selfpath = false;// リダイレクト先に現在のpathを付け加えるかどうか

	/*-----------------------<doEndTag>-----------------------*/
	public int doEndTag() throws JspException {
		try {
			if (isAuthorized()) {
				return EVAL_PAGE;
			} else {
				redirect();
				return SKIP_PAGE;
			}
		} catch (Exception e) {
			// Any failure surfaces as a JspException carrying only the original message, including
			// a session attribute that is not an AuthUser when type is AuthUser.
			throw new JspException(e.getMessage());
		}
	}

	/*-----------------------<リダイレクト>-----------------------*/
	private void redirect() throws IOException {
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		if (errorpage == null) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} else {
			if (selfpath) {
				// The request URI is appended as is, so errorpage "/login?next=" and URI
				// "/app/a.jsp" give "/login?next=/app/a.jsp".
				response.sendRedirect(errorpage + request.getRequestURI());
			} else {
				response.sendRedirect(errorpage);
			}
		}
	}

	/*-----------------------<認証>-----------------------*/
	private boolean isAuthorized() {
		if (type == null) {
			if ((pageContext.getSession().getAttribute(name)) == null)
				return false;
			else
				return true;
		} else if (type.equals("AuthUser")) {
			AuthUser auth = (AuthUser) (pageContext.getSession().getAttribute(
					name));
			if (auth == null)
				return false;
			// Username and group are alternatives: with both set, matching either one is enough.
			if (username == null && groupname == null)
				return true;
			if (username != null && auth.isValidUsername(username))
				return true;
			if (groupname != null && auth.isValidGroupname(groupname))
				return true;
			return false;
		} else
			return false;
	}

	/*-----------------------<get/set>-----------------------*/
	public void setErrorpage(String errorpage) {
		this.errorpage = errorpage;
	}

	public String getErrorpage() {
		return errorpage;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupname() {
		return groupname;
	}

	public boolean getSelfpath() {
		return selfpath;
	}

	public void setSelfpath(String selfpath) {
		// Boolean.valueOf yields true only for "true" in any letter case, so any other text,
		// including null, turns selfpath off.
		setSelfpath(Boolean.valueOf(selfpath).booleanValue());
	}

	public void setSelfpath(boolean selfpath) {
		this.selfpath = selfpath;
	}
}
