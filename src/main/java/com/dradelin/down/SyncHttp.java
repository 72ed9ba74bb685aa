/*
 * Performs a blocking GET, optionally resuming through a Range header, and wraps the still-open
 * response stream in an HttpEntity sized by the length the server reports.
 */
package com.dradelin.down;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

public class SyncHttp 
{
	/**
	 * GET with an optional "Range" header. Null when the server answers with an error status.
	 * HttpURLConnection, because Android's own org.apache.http.conn.ssl classes break
	 * httpclient's HttpClients (NoSuchFieldError AllowAllHostnameVerifier.INSTANCE).
	 */
	public static HttpEntity httpGet(String url, String range) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// No gzip, so the length is the file's
		connection.setRequestProperty("Accept-Encoding", "identity");
		if (range != null)
		{
			connection.setRequestProperty("Range", range);
		}
		// Any status of 400 or above gives null, including a refused resume range.
		if (connection.getResponseCode() >= 400)
		{
			connection.disconnect();
			return null;
		}
		BasicHttpEntity entity = new BasicHttpEntity();
		// The connection stays open; whoever reads the entity must close its stream.
		entity.setContent(connection.getInputStream());
		// Minus one when the server sends no length; for range "bytes=2000-" of a 5000-byte file
		// it is 3000.
		entity.setContentLength(connection.getContentLengthLong());
		return entity;
	}
}
