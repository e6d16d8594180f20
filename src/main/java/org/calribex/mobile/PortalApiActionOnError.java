/*
 * Gives four named choices for how to respond when a portal API call fails.
 */
package org.calribex.mobile;

public enum PortalApiActionOnError {
	DEFAULT_DO_NOTHING,
	EXIT_APP,
	CLEAR_CACHE_EXIT_APP,
	RETURN_TO_LOGIN,;

}
