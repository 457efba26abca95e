/*
 * Contract for an ad reply that parse fills from a stream before it is queried.
 */
package com.ad.core.message;

import java.io.InputStream;

public interface AdResponse {
	public abstract byte getStatus();

	public abstract void parse(InputStream inputStream);

	public int getRefreshRate();
}
