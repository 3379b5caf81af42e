/*
 * Tests the session listener's log output by attaching a log4j WriterAppender at DEBUG to the
 * listener package's logger and reading the written text. One test checks the live session count
 * in the create and destroy lines. The other captures the object SessionLogger stores in the
 * session under "_sal_", serializes it together with an AuthUser, and checks that both come back
 * usable.
 */
package jp.co.mineren.servlet.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import jp.co.mineren.servlet.auth.AuthUser;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class SessionLoggerTest {

	StringWriter log = new StringWriter();

	@Before
	public void setUp() {
		// log4j loggers are shared across tests, so old appenders are removed first and each
		// test's output goes only to its own fresh StringWriter.
		Logger logger = Logger.getLogger("jp.co.mineren.servlet.listener");
		logger.removeAllAppenders();
		logger.addAppender(new WriterAppender(new SimpleLayout(), log));
		logger.setLevel(Level.DEBUG);
	}

	/**
	 * Each event wraps a new session mock that returns the given id.
	 */
	private HttpSessionEvent event(String id) {
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn(id);
		return new HttpSessionEvent(session);
	}

	/*-----------------------<SessionLogger>-----------------------*/
	@Test
	public void createAndDestroyLogLiveCount() {
		// The count rises with each create and falls with each destroy; the expected strings
		// include the two spaces before "id" exactly as logged.
		SessionLogger logger = new SessionLogger();
		logger.sessionCreated(event("a"));
		logger.sessionCreated(event("b"));
		logger.sessionDestroyed(event("a"));
		String text = log.toString();
		assertTrue(text.contains("Session Create:count=1  id=a"));
		assertTrue(text.contains("Session Create:count=2  id=b"));
		assertTrue(text.contains("Session Destroy:count=1"));
	}

	/*-----------------------<SessionActivationLogger>-----------------------*/
	@Test
	public void sessionAttributesSurviveSerialization() throws Exception {
		HttpSessionEvent event = event("s1");
		new SessionLogger().sessionCreated(event);
		ArgumentCaptor<Object> attribute = ArgumentCaptor.forClass(Object.class);
		// Captures the value SessionLogger put into the session, which the test then reads back as
		// a SessionActivationLogger.
		verify(event.getSession()).setAttribute(eq("_sal_"), attribute.capture());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(attribute.getValue());
		// The AuthUser is written to the same stream, which checks that it serializes with its
		// group kept.
		out.writeObject(new AuthUser("admin", "admin", "admin"));
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		SessionActivationLogger restored = (SessionActivationLogger) in.readObject();
		assertEquals("admin", ((AuthUser) in.readObject()).getGroupname());

		// After deserialization, the restored listener still logs activation with the event's
		// session id.
		restored.sessionDidActivate(event);
		assertTrue(log.toString().contains("Session Activate:id=s1"));
	}
}
