/*
 * A message that renders itself as URL text, as ImpressionUrl does.
 */
package com.ad.core.message;

public interface UrlProvider {
	public abstract String toUrl();
}
