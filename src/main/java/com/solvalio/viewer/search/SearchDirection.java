/*
 * Direction in which a search walks pages and steps through matches.
 */
package com.solvalio.viewer.search;

public enum SearchDirection {
	FORWARD, BACKWARD
};
