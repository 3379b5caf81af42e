/*
 * Counts sessions as the container creates and destroys them, logging each change at debug level.
 * It binds one shared SessionActivationLogger into every new session so that passivation and
 * activation are logged too. Both callbacks are synchronized on this listener, which keeps updates
 * to the count from interleaving.
 */
package jp.co.mineren.servlet.listener;

import java.util.Date;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Category;

public class SessionLogger implements HttpSessionListener {
	/**
	 * Running count that goes up on each create and down on each destroy, so it holds the live
	 * sessions seen since this listener started.
	 */
	int counter = 0;
	Category logger = Category.getInstance(SessionLogger.class);
	SessionActivationLogger saLogger = new SessionActivationLogger();

	public SessionLogger() {
		super();
		logger.debug("SessionOperationLogger construct."); //$NON-NLS-1$
	}

	public synchronized void sessionCreated(HttpSessionEvent event) {

		counter++;
		Date createTime = new Date(event.getSession().getCreationTime());
		Date lastAccessedTime = new Date(event.getSession()
				.getLastAccessedTime());

		logger.debug(new StringBuilder(128).append("Session Create:count=") //$NON-NLS-1$
				.append(counter).append("  id=").append( //$NON-NLS-1$
						event.getSession().getId()).append(" createTime:") //$NON-NLS-1$
				.append(createTime).append(" lastAccessedTime:") //$NON-NLS-1$
				.append(lastAccessedTime).toString());

		event.getSession().setAttribute("_sal_", saLogger); //$NON-NLS-1$
	}

	public synchronized void sessionDestroyed(HttpSessionEvent event) {
		counter--;
		logger.debug(new StringBuilder(64).append("Session Destroy:count=") //$NON-NLS-1$
				.append(counter).toString());
	}

}
