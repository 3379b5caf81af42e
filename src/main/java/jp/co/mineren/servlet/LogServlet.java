/*
 * Configures log4j at servlet start-up from the properties file path given in the init parameter
 * log4j-init-file, and keeps the name init parameter. GET requests get an HTML content type and no
 * written body.
 */
package jp.co.mineren.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.PropertyConfigurator;

public class LogServlet extends HttpServlet {

	String name;
	String propertyFile;

	/*-----------------------<init>-----------------------*/
	public void init(ServletConfig config) {
		try {
			super.init();
			name = config.getInitParameter("name");
			propertyFile = config.getInitParameter("log4j-init-file");
			PropertyConfigurator.configure(propertyFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even when configuration failed, so a missing parameter is printed as null.
			System.out.println("LogServletName: \t" + name);
			System.out.println("LogPropertyFile: \t" + propertyFile);
		}
	}

	/*-----------------------<doGet>-----------------------*/
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			response.setContentType("text/html");
			response.getWriter();

		} catch (Exception e) {
		}
	}
}
