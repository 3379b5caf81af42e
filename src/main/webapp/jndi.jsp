<%@ taglib uri="/WEB-INF/auth.tld" prefix="auth" %><auth:auth name="authuser"/>
<%@ page import="jp.co.mineren.servlet.util.JNDICacheFactory" %>
<html><body>
greeting: <%= JNDICacheFactory.getInstance().lookup("java:comp/env/greeting") %>
</body></html>
