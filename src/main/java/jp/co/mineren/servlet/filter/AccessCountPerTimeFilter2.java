/*
 * Applies the same fixed-window request limit as the simpler count filter, but reads its
 * parameters through an UpdatableFilterConfig, so a watched properties file can change LIMIT_COUNT
 * and RESET_INTERVAL at run time. init wraps the container's config, registers this filter as
 * listener, then runs the base init and the parameter parsing. The watcher thread later calls
 * updated, which parses again under the same lock that denyAccess holds.
 */
package jp.co.mineren.servlet.filter;

import java.util.Date;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class AccessCountPerTimeFilter2 extends AccessControllFilter implements FilterUpdateListener{
	UpdatableFilterConfig config;

	private long prevResetTime;
	private int count=0;
	// アクセス拒否を行う閾値
	private int limitCount;
	// リセット間隔(mill-second)
	private int resetInterval;

	private static final String LIMIT_COUNT_KEY="LIMIT_COUNT";
	private static final String RESET_INTERVAL_KEY="RESET_INTERVAL";

	@Override
	public void init(FilterConfig orgFilterConfig) throws ServletException {
		UpdatableFilterConfig filterConfig = initFilterConfig(orgFilterConfig);
		this.config = filterConfig;
		try {
			super.init(filterConfig);
			// DENY_URL is read through the wrapper, so the properties file may supply it, but only
			// this initial value is ever used.
			initInternal(filterConfig);
		} catch (ServletException e) {
			// destroy は呼ばれないので、監視スレッドをここで止める
			filterConfig.destroy();
			throw e;
		}
	}
	private UpdatableFilterConfig initFilterConfig(FilterConfig orgFilterConfig)
			throws ServletException {
		UpdatableFilterConfig filterConfig = new UpdatableFilterConfig(orgFilterConfig);
		filterConfig.addUpdateListener(this);
		return filterConfig;
	}
	private void initInternal(FilterConfig filterConfig) throws ServletException {
		String lc = filterConfig.getInitParameter(LIMIT_COUNT_KEY);
		String ri = filterConfig.getInitParameter(RESET_INTERVAL_KEY);
		try {
			limitCount = Integer.parseInt(lc);
		} catch (Exception e) {
			throw new ServletException("LIMIT_COUNT parse error. value="+lc);
		}
		try {
			resetInterval = Integer.parseInt(ri);
		} catch (Exception e) {
			throw new ServletException("RESET_INTERVAL parse error. value="+ri);
		}
	}

	@Override
	protected boolean denyAccess(ServletRequest request, ServletResponse response) {
		synchronized (this) {
			long now = new Date().getTime();
			// 一定時間が経過していたら、カウントをリセット
			if (now-prevResetTime>resetInterval) {
				reset(now);
			}
			if (count < limitCount) {
				count++;
				return false;
			} else {
				return true;
			}
		}
	}
	private void reset(long now) {
		this.count=0;
		this.prevResetTime=now;
	}
	/**
	 * The counter and window start are left as they are, so a new limit applies to the current
	 * window at once. A parse failure is thrown back to the wrapper, which logs it.
	 */
	public void updated(UpdatableFilterConfig config) throws ServletException {
		// 所定の処理は排他
		synchronized (this) {
			initInternal(config);
		}
	}
	@Override
	public void destroy() {
		super.destroy();
		config.destroy();
	}

}
