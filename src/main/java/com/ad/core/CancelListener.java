/*
 * Answers the negative button of the download confirm dialog by enabling clicks on the controller
 * again, so the same ad can be tapped another time.
 */
package com.ad.core;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	private final AdRefreshController controller;

	CancelListener(final AdRefreshController controller) {
		this.controller = controller;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		controller.clickEnabled = true;
	}
}
