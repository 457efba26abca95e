/*
 * Send status of a Session: either Sending or Idle.
 */
package com.ad.core.message;

public enum SendState {
	Sending, Idle;
}
