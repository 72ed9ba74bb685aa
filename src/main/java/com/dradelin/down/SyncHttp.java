package com.dradelin.down;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

public class SyncHttp 
{
	/**
	 * GET with an optional "Range" header. Null when the server answers with an error status.
	 */
	public static HttpEntity httpGet(String url, String range) throws IOException
	{
		HttpGet get = new HttpGet(url);
		if (range != null)
		{
			get.addHeader("Range", range);
		}
		HttpResponse response = HttpClients.createDefault().execute(get);
		if (response.getStatusLine().getStatusCode() >= 400)
		{
			return null;
		}
		return response.getEntity();
	}
}
