/*
 * Test HTTP client that sends GET and POST requests to the local Jetty and stores each response's
 * status, Location, content type and body on itself, so tests can chain a call and then read the
 * result. It keeps the last Set-Cookie value and sends it on later requests, so one instance acts
 * as one browser session.
 */
package jp.co.mineren.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The tests' browser: requests to the Jetty of the integration tests, keeping the session cookie.
 */
public class HttpClient {
	public static final String BASE = "http://127.0.0.1:18080";

	String cookie;
	public int code;
	public String location;
	public String contentType;
	public String body;

	public HttpClient get(String path, String... headers) throws Exception {
		return send(path, null, headers);
	}

	public HttpClient post(String path, String form) throws Exception {
		return send(path, form);
	}

	/**
	 * Extra headers must come as name/value pairs.
	 */
	private HttpClient send(String path, String form, String... headers)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path)
				.openConnection();
		// Redirects are not followed, so tests can see the 302 and its Location.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (form != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		code = conn.getResponseCode();
		location = conn.getHeaderField("Location");
		contentType = conn.getContentType();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Only the "name=value" part before the first ";" is kept, e.g. "JSESSIONID=x; Path=/"
			// becomes "JSESSIONID=x".
			cookie = setCookie.split(";")[0];
		}
		// For 4xx and 5xx responses getInputStream throws, so the error stream is read instead; it
		// can be null when there is no body, which gives "".
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		body = in == null ? "" : readAll(in, "UTF-8");
		return this;
	}

	/** Reads the stream to its end and closes it. */
	static String readAll(InputStream in, String encoding) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// The loop ends when read returns -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString(encoding);
	}
}
