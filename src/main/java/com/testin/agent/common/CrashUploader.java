package com.testin.agent.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 上传crash记录：POST 序列化的记录（JSON）到 url?action=...，返回服务器的响应（响应体已读入内存）
 */
public final class CrashUploader {

	public HttpResponse send(String url, String content, String action, int timeout) throws IOException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
				.setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build();
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
		try {
			HttpPost post = new HttpPost(url + "?action=" + URLEncoder.encode(action, "UTF-8"));
			post.setEntity(new StringEntity(content, ContentType.APPLICATION_JSON));
			CloseableHttpResponse response = client.execute(post);
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			response.close();
			return response;
		} finally {
			client.close();
		}
	}
}
