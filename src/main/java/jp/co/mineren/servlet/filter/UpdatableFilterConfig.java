/*
 * Wraps a container FilterConfig so that init parameters can be overridden by a properties file
 * and reloaded while the application runs. The constructor loads the file named by
 * PROPERTY_FILE_PATH and starts a thread that wakes every sleepMSec. When the file's modification
 * time has grown, the thread reloads it and calls each registered FilterUpdateListener.
 * getInitParameter prefers a value from the file and falls back to the wrapped config, and destroy
 * stops the thread.
 */
package jp.co.mineren.servlet.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import jp.co.mineren.util.log.Log;

public class UpdatableFilterConfig implements Runnable,FilterConfig {
	Log log = Log.getInstance(UpdatableFilterConfig.class);
	boolean destroy=false;
	long lastModified;

	// 以下の条件の場合は、本クラスのインターフェースではなく、FilterConfigを実現する
	//   PROPERTY_FILE_PATH(propertyファイルのパス)が存在しない
	//   該当ファイルのlastModifiedが0の場合
	FilterConfig config;
	/**
	 * Ten minutes by default; only setCheckInterval changes it, after a successful load.
	 */
	long sleepMSec=10*60*1000;
	Properties prop;
	private static final String PROPERTY_FILE_PATH = "PROPERTY_FILE_PATH";
	private static final String PROPERTY_FILE_CHECK_INTERVAL="PROPERTY_FILE_CHECK_INTERVAL";

	Vector<FilterUpdateListener> listenerList=new Vector<FilterUpdateListener>();

	public UpdatableFilterConfig(FilterConfig config) throws ServletException {
		this.config=config;
		// A load failure here throws before the thread starts, so no watcher is left running.
		checkPropertyFile();
		Thread thread=new Thread(this);
		thread.start();
	}

	private boolean checkPropertyFile() throws ServletException{
		String filePath = config.getInitParameter(PROPERTY_FILE_PATH);
		File file=(filePath!=null) ? new File(filePath) : null;
		if (file!=null && file.exists()) {
			long lastModified = file.lastModified();
			// Only a newer timestamp triggers a load, for example a stored 1000 and a file now at
			// 2000. An unchanged file returns false and no listener is called.
			if (this.lastModified < lastModified) {
				log.info("Filter config file is updated.");
				this.lastModified = lastModified;
				// ファイルロード
				Properties prop=new Properties();
				try (FileInputStream in=new FileInputStream(file)) {
					prop.load(in);
				} catch (FileNotFoundException e) {
					throw new ServletException(e);
				} catch (IOException e) {
					throw new ServletException(e);
				}
				this.prop = prop;
				setCheckInterval();
				return true;
			}
		} else {
			// Resetting to 0 makes the file count as updated as soon as it exists again.
			this.lastModified = 0;
		}
		return false;
	}
	private void setCheckInterval() {
		// The interval may itself come from the properties file. 3000 becomes 5000, 900000 becomes
		// 600000, and a missing or unparsable value keeps the current interval.
		String intervalStr=getInitParameter(PROPERTY_FILE_CHECK_INTERVAL);
		try {
			long interval = Long.parseLong(intervalStr);
			// 5秒~10分の間に収まるようにする
			if (interval<5*1000l) {
				log.info("Check interval is set 5000mSec.");
				interval = 5*1000l;
			}
			if (interval>10*60*1000l) {
				log.info("Check interval is set 600000mSec.");
				interval = 10*60*1000l;
			}
			this.sleepMSec=interval;
		} catch (NumberFormatException e) {
			log.info("Check interval parse error. intervalStr="+intervalStr);
		}
	}


	public void addUpdateListener(FilterUpdateListener listener) {
		this.listenerList.add(listener);
	}

	private void fireUpdate() {
		Iterator<FilterUpdateListener> ite=listenerList.iterator();
		while(ite.hasNext()) {
			FilterUpdateListener listener=ite.next();
			// A failing listener is logged, and the remaining listeners are still notified.
			try {
				listener.updated(this);
			} catch (ServletException e) {
				log.error(e);
			}
		}
	}

	private void check() {
		try {
			boolean b=checkPropertyFile();
			if (b) {
				fireUpdate();
			}
		} catch (ServletException e) {
			log.info("UpdatableFilterConfig check() fail.",e);
		}
	}


	public void run() {
		while (!destroy) {
			synchronized (this) {
				try {
					// The notifyAll in destroy ends this wait early. check then runs once more
					// before the loop sees the flag.
					wait(sleepMSec);
				} catch (InterruptedException e) {
					// nop
				}
			}
			check();
		}
	}

	public String getFilterName() {
		return config.getFilterName();
	}

	public ServletContext getServletContext() {
		return config.getServletContext();
	}

	public String getInitParameter(String key) {
		String v=(prop!=null) ? prop.getProperty(key) : null;
		if (v!=null) {
			return v;
		}
		return config.getInitParameter(key);
	}

	public Enumeration getInitParameterNames() {
		Enumeration keyEnum=config.getInitParameterNames();
		ArrayList list = Collections.list(keyEnum);
		if (prop!=null) {
			list.addAll(prop.keySet());
		}
		return Collections.enumeration(list);
	}

	public synchronized void destroy() {
		this.destroy=true;
		notifyAll();
	}
}
