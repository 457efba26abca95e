/*
 * Hosts one AdView as its whole content, with a fixed app id, channel, ad URL and the OPEN_URL
 * click action. The intent extra interval sets the refresh interval, which defaults to 30000 when
 * absent.
 */
package com.ad.core.example;

import android.app.Activity;
import android.os.Bundle;

import com.ad.core.AdView;
import com.ad.core.ClickAction;

/**
 * The example app: one Activity that puts an AdView on screen against the ad server stand-in
 * (stubs/AdServer.java) on this machine.
 */
public class ExampleActivity extends Activity {
	public AdView adView;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = new AdView(this, "example-app", "example",
				"http://localhost/ad",
				getIntent().getIntExtra("interval", 30000), ClickAction.OPEN_URL);
		setContentView(adView);
	}
}
