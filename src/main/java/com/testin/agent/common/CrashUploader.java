/*
 * Sends one crash record per call with a fresh Apache HttpClient, whose connection manager
 * registers only the plain http scheme. It posts the JSON, copies the reply body into memory, then
 * closes the response and the client; nothing is reused between calls.
 */
package com.testin.agent.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 上传crash记录：POST 序列化的记录（JSON）到 url?action=...，返回服务器的响应（响应体已读入内存）。
 * 只注册 http：Android 自带的旧 org.apache.http.conn.ssl 类与 httpclient 4.5 的 SSL 工厂不兼容。
 */
public final class CrashUploader {

	public HttpResponse send(String url, String content, String action, int timeout) throws IOException {
		// The single timeout, in milliseconds, bounds the connect, the wait for a connection from
		// the manager and each socket read alike.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
				.setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build();
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			// The action is URL-encoded into the query, so a value containing spaces or ampersands
			// stays a single parameter.
			HttpPost post = new HttpPost(url + "?action=" + URLEncoder.encode(action, "UTF-8"));
			post.setEntity(new StringEntity(content, ContentType.APPLICATION_JSON));
			CloseableHttpResponse response = client.execute(post);
			if (response.getEntity() != null) {
				// This has to come before the close below, which releases the stream the original
				// entity reads from.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			response.close();
			return response;
		} finally {
			// The client is closed even when execute throws, and the IOException then reaches the
			// caller.
			client.close();
		}
	}
}
