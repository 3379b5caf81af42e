/*
 * Logs a session's id, creation time and last access time at info level whenever the servlet
 * container passivates or reactivates the session holding it. The container calls these hooks only
 * for objects bound as session attributes, which is how SessionLogger attaches it.
 */
package jp.co.mineren.servlet.listener;

import java.util.Date;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Category;

/**
 * Serializable so it can be stored and restored along with the session it is bound to.
 */
public class SessionActivationLogger implements HttpSessionActivationListener, java.io.Serializable {

	/**
	 * Static, so the logger is not serialized with the instance.
	 */
	static Category logger = Category.getInstance(SessionActivationLogger.class);

	public SessionActivationLogger() {
		super();
		logger.debug("SessionOperationLogger construct."); //$NON-NLS-1$
	}

	public void sessionWillPassivate(HttpSessionEvent event) {

		Date createTime = new Date(event.getSession().getCreationTime());
		Date lastAccessedTime = new Date(event.getSession()
				.getLastAccessedTime());

		logger
				.info(new StringBuilder(128).append("Session Passivate:id=") //$NON-NLS-1$
						.append(event.getSession().getId()).append(
								" createTime:").append(createTime).append( //$NON-NLS-1$
								" lastAccessedTime:") //$NON-NLS-1$
						.append(lastAccessedTime).toString());
	}

	public void sessionDidActivate(HttpSessionEvent event) {

		Date createTime = new Date(event.getSession().getCreationTime());
		Date lastAccessedTime = new Date(event.getSession()
				.getLastAccessedTime());

		logger
				.info(new StringBuilder(128).append("Session Activate:id=") //$NON-NLS-1$
						.append(event.getSession().getId()).append(
								" createTime:").append(createTime).append( //$NON-NLS-1$
								" lastAccessedTime:") //$NON-NLS-1$
						.append(lastAccessedTime).toString());
	}

}
