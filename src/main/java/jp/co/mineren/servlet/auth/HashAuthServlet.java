/*
 * Serves a login page backed by a HashAuth user file. A successful login stores the AuthUser in
 * the session under the configured name, and later requests from that session see a menu, a
 * password change form or a logout. service reads the session user and the request parameters,
 * then picks one branch per request. The HashAuth table is built once in init and shared by all
 * requests, and a password change writes the file and then reloads the table. Pages are bare HTML
 * forms and links that post back to the request URI.
 */
package jp.co.mineren.servlet.auth;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HashAuthServlet extends HttpServlet {

	/**
	 * Built in init and shared by every request thread of this servlet.
	 */
	HashAuth auth;
	String indexPage;// 認証に成功したさいのリダイレクトページ
	String errorPage;// 認証に失敗したときのリダイレクトページ
	String name;// 認証済みユーザを保存するセッション属性の名前

	public static final String usernameParameter = "j_username";
	public static final String passwordParameter = "j_password";
	public static final String passwordconfirmParameter = "j_password_confirm";
	public static final String modeParameter = "MODE";

	public static final String passwordMode = "PWCHANGE";
	public static final String logoutMode = "LOGOUT";

	/*-----------------------<init>-----------------------*/
	public void init(ServletConfig config) throws ServletException {
		super.init();
		auth = new HashAuth(config.getInitParameter("userfile"));
		auth.load();
		name = config.getInitParameter("name");
		indexPage = config.getInitParameter("index-page");
		errorPage = config.getInitParameter("error-page");
		System.out.println("HashAuthServlet");
		System.out.println("HashAuth.size:\t" + auth.size());
		System.out.println("index-page:\t" + indexPage);
		System.out.println("error-page:\t" + errorPage);
	}

	/*-----------------------<Auth>-----------------------*/
	public boolean auth(HttpSession session, String username, String password) {
		// A session that already holds a user counts as authenticated without checking the given
		// credentials.
		if (session.getAttribute(name) != null) {
			return true;
		} else {
			AuthUser user = auth.auth(username, password); // 認証
			if (user == null) {
				return false;
			}
			try {
				session.setAttribute(name, user);
				return true;
			} catch (NullPointerException ne) {
				return false;
			}
		}
	}

	public void reloadProperty() {
		auth.load();
	}

	/*-----------------------<service>-----------------------*/
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		AuthUser authuser;// ユーザ名/パスワード/グループ名が入る
		String mode, username, password, passwordconfirm;// パラメータにモード、ユーザー名、パスワード、パスワード確認がある
		// getSession creates a session when none exists, so each request ends with one.
		authuser = (AuthUser) request.getSession().getAttribute(name);
		mode = request.getParameter(modeParameter);
		username = request.getParameter(usernameParameter);
		password = request.getParameter(passwordParameter);
		passwordconfirm = request.getParameter(passwordconfirmParameter);

		// Login has priority: any request carrying both username and password goes here first, and
		// a failed login falls through to the later branches.
		if (username != null && password != null
				&& auth(request.getSession(), username, password)) {
			request.changeSessionId(); // ログイン前のセッションIDは使わせない
			response.sendRedirect(indexPage);
		} else if (authuser != null && password != null
				&& passwordconfirm != null) {
			if (password.equals(passwordconfirm)) {
				if (!auth.update(authuser.getUsername(), password)) {
					throw new ServletException("password not changed: " + auth.getFilename());
				}
				// update changes only the file, so the table is reloaded to make the new password
				// valid for the next login.
				reloadProperty();
				printMenuIndex(request.getRequestURI(), response, authuser);
			} else {
				printPasswordForm(request.getRequestURI(), response);
			}
		} else if (authuser != null) {
			try {
				// A missing MODE parameter throws on mode.equals and the catch shows the menu, as
				// does any unknown mode.
				if (mode.equals(passwordMode)) {
					printPasswordForm(request.getRequestURI(), response);
				} else if (mode.equals(logoutMode)) {
					request.getSession().removeAttribute(name);
					printLoginForm(request.getRequestURI(), response);
				} else {
					printMenuIndex(request.getRequestURI(), response, authuser);
				}
			} catch (Exception e) {
				printMenuIndex(request.getRequestURI(), response, authuser);
			}
		} else if (errorPage != null) {
			response.sendRedirect(errorPage);
		} else {
			printLoginForm(request.getRequestURI(), response);
		}
	}

	/*-----------------------<ログインフォーム>-----------------------*/
	private void printLoginForm(String path, HttpServletResponse response)
			throws IOException, ServletException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<form method=\"post\" name=\"login\" action=\"" + escape(path)
				+ "\">");
		out.println("username:\t <input type=\"text\" name=\""
				+ usernameParameter + "\"><br>");
		out.println("password:\t <input type=\"password\" name=\""
				+ passwordParameter + "\"><br>");
		out.println("<input type=\"submit\">");
		out.println("</form>");
	}

	/*-----------------------<パスワード変更フォーム>-----------------------*/
	private void printPasswordForm(String path, HttpServletResponse response)
			throws IOException, ServletException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<form method=\"post\" name=\"login\" action=\"" + escape(path)
				+ "\">");
		out.println("password:\t <input type=\"password\" name=\""
				+ passwordParameter + "\"><br>");
		out.println("password confirm:\t <input type=\"password\" name=\""
				+ passwordconfirmParameter + "\"><br>");
		out.println("<input type=\"submit\">");
		out.println("</form>");
	}

	/*-----------------------<メニュー>-----------------------*/
	private void printMenuIndex(String path, HttpServletResponse response,
			AuthUser authuser) throws IOException, ServletException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("user:\t" + authuser.getUsername() + "<br>");
		out.println("group:\t" + authuser.getGroupname() + "<br>");
		out.println("<a href=\"" + indexPage + "\">index-page</a><br>");
		// These links carry MODE as a query parameter, so following them reaches the logged-in
		// branch of service.
		out.println("<a href=\"" + escape(path) + "?" + modeParameter + "="
				+ passwordMode + "\">password change</a><br>");
		out.println("<a href=\"" + escape(path) + "?" + modeParameter + "=" + logoutMode
				+ "\">logout</a><br>");

	}

	/*-----------------------<HTMLエスケープ>-----------------------*/
	private static String escape(String s) {
		// Ampersand is replaced first so that the entities added by later steps are not escaped
		// again; for example, a"<b becomes a&quot;&lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
