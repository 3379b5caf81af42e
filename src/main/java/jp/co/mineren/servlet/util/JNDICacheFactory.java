/*
 * Holds one process-wide InitialContext and caches JNDI lookups by name, so each name reaches the
 * naming service only until its first successful result is stored. getInstance creates the
 * instance on its first call and wraps any NamingException in JNDICacheFactoryException.
 */
package jp.co.mineren.servlet.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDICacheFactory {

	private Map resourceCache;
	private static JNDICacheFactory factoryInstance;
	/**
	 * Built when the constructor runs, and a NamingException here is why the constructor declares
	 * it.
	 */
	private Context ctx = new InitialContext();

	private JNDICacheFactory() throws NamingException {
		resourceCache = Collections.synchronizedMap(new HashMap());
	}

	public static synchronized JNDICacheFactory getInstance() throws JNDICacheFactoryException {

		try {
			if (factoryInstance == null) {
				factoryInstance = new JNDICacheFactory();
			}
		} catch (NamingException e) {
			throw new JNDICacheFactoryException(e.getMessage(),
					e);
		}

		return factoryInstance;
	}
	
	public Object lookup(String jndiName) throws JNDICacheFactoryException {
		Object obj = resourceCache.get(jndiName);
		if (obj != null) {
			return obj;
		}
		try {
			obj = ctx.lookup(jndiName);
			// Stored only after a successful lookup, so a failure leaves the cache unchanged.
			resourceCache.put(jndiName, obj);
			return obj;
		} catch (NamingException e) {
			throw new JNDICacheFactoryException(e.getMessage(), e);
		}
	}

	public Map getResourceCache() {
		return resourceCache;
	}

	public void setResourceCache(Map resourceCache) {
		this.resourceCache = resourceCache;
	}
}
