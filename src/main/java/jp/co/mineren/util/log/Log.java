/*
 * Thin wrapper that makes a log4j logger for the given class on each getInstance call and forwards
 * info and error calls to it; error logs the throwable's message with its stack trace.
 */
package jp.co.mineren.util.log;

import org.apache.log4j.Logger;

/**
 * log4j へ渡すだけのログクラス。
 */
public class Log {

	private Logger logger;

	private Log(Class clazz) {
		logger = Logger.getLogger(clazz);
	}

	public static Log getInstance(Class clazz) {
		return new Log(clazz);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void info(String message, Throwable t) {
		logger.info(message, t);
	}

	public void error(Throwable t) {
		logger.error(t.getMessage(), t);
	}
}
