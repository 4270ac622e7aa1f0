package net.zallevex.mbc2;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Hands out the HTTP client for the study server calls. The server links are plain HTTP, so the
 * client is a default one with connect and read timeouts.
 */
public class HTTPSSLCALL {

	private static final int TIMEOUT = 15000;

	public DefaultHttpClient getHttpclient() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return httpclient;
	}
}
