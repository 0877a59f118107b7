/*
 * Stand-in for Android-PullToRefresh's ILoadingLayout (copied into the app as com.example.library):
 * the labels a pull-to-refresh list shows while pulled, ready to release and refreshing.
 */
package com.example.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);
}
