<%@ taglib uri="/WEB-INF/auth.tld" prefix="auth" %><auth:auth name="authuser" type="AuthUser" groupname="admin" errorpage="/login"/>
<%@ page import="jp.co.mineren.servlet.auth.AuthUser" %>
<html><body>
user: <%= ((AuthUser) session.getAttribute("authuser")).getUsername() %><br>
<a href="login">menu</a>
</body></html>
