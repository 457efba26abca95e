/*
 * Runs one ad request on its own thread. It posts the controller's request bytes to the host's
 * server URL and parses the response body into an AdResponseMessage. It then posts handleResponse
 * to uiHandler, so the view only changes on the UI thread.
 */
package com.ad.core;

import com.ad.core.message.AdResponseMessage;
import com.ad.core.message.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

// Sends one ad request and hands the answer to the UI thread.
final class RequestThread extends Thread {
	private final AdRefreshController controller;

	RequestThread(final AdRefreshController controller) {
		this.controller = controller;
	}

	public final void run() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(controller.host.getServerUrl());
			post.setEntity(new ByteArrayEntity(controller.buildRequest()
					.toBytes()));
			// Counted before execute, so a request that then fails still counts; ShowAdTest reads
			// this count to tell whether refresh ran.
			AdRefreshController.requestCount++;
			HttpResponse response = client.execute(post);
			// Any status other than 200 ends the request with nothing shown; the finally block
			// still shuts the client down.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				DebugLog.log("Request", "Bad Request!");
				return;
			}
			final AdResponseMessage message = new AdResponseMessage();
			message.parse(response.getEntity().getContent());
			AdRefreshController.uiHandler.post(new Runnable() {
				public void run() {
					AdRefreshController.handleResponse(controller, message);
				}
			});
		} catch (Exception e) {
			DebugLog.log("Request Fail:", e.toString());
		} finally {
			// Frees the client's connections however run ended.
			client.getConnectionManager().shutdown();
		}
	}
}
