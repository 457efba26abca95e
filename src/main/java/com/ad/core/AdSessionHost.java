/*
 * Everything the controller needs from its container: identity strings, click action, refresh
 * interval, server URL, Android context, and a callback for each send result.
 */
package com.ad.core;

import android.content.Context;

public interface AdSessionHost {
	String getChannel();

	String getAppId();

	ClickAction getClickAction();

	int getRefreshInterval();

	String getServerUrl();

	Context getContext();

	/**
	 * sendRecord passes true only when the GET returned status 200.
	 */
	void notifyResult(int index, boolean sent);
}
