/*
 * Checked exception that JNDICacheFactory throws, carrying the message and the NamingException it
 * wraps as the cause.
 */
package jp.co.mineren.servlet.util;

public class JNDICacheFactoryException extends Exception {

	/**
	 * Constructor
	 * 
	 * @param msg
	 */
	public JNDICacheFactoryException(String msg) {
		super(msg);
	}

	/**
	 * Constructor
	 * 
	 * @param e
	 */
	public JNDICacheFactoryException(Exception e) {
		super(e);
	}

	/**
	 * Constructor
	 *  
	 */
	public JNDICacheFactoryException(String msg, Exception e) {
		super(msg,e);
	}

}
