/*
 * Callback through which UpdatableFilterConfig tells a filter that its parameters were reloaded.
 */
package jp.co.mineren.servlet.filter;

import javax.servlet.ServletException;

public interface FilterUpdateListener {
	void updated(UpdatableFilterConfig config) throws ServletException;
}
