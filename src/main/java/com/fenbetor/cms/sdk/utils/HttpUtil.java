/*
 * Sends a string map as a UTF-8 JSON POST body and returns the response body parsed as a JSON
 * object. No exception escapes: a non-200 status, an absent entity or any thrown error instead
 * yields an object with success=false and a message stored under the key messagae. A new client is
 * created and closed for each call.
 */
package com.fenbetor.cms.sdk.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 1000 * 120;

	public static JSONObject httpPost(String url, Map<String,String> param) {

		// Returned as-is on failure paths, after the success and messagae keys are filled in.
		JSONObject retJson = new JSONObject();
		
		CloseableHttpClient httpClient = HttpClients.createDefault();
		
		try {
			HttpPost post = new HttpPost(url);

			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(CONNECT_TIMEOUT);
			builder.setSocketTimeout(SOCKET_TIMEOUT);

			RequestConfig config = builder.build();
			post.setConfig(config);
			
			post.addHeader("Content-Type", "application/json;charset=utf-8");
			post.addHeader("Accept", "application/json");

			// The map becomes a JSON object with the same string keys and values, such as
			// {"func":"sms"}.
			String json = JSONObject.toJSONString(param);
			StringEntity requestEntity = new StringEntity(json, "utf-8");
			post.setEntity(requestEntity);

			CloseableHttpResponse httpResponse = httpClient.execute(post);

			try {
				
				StatusLine statusLine = httpResponse.getStatusLine();
				if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
					
					HttpEntity entity = httpResponse.getEntity();

					if (null != entity) {

						String retAsString = EntityUtils.toString(entity);

						// On a 200 the server's object replaces the default entirely, so success
						// comes from the server's own field.
						retJson = JSONObject.parseObject(retAsString);

					} else {
						
						retJson.put("success", false);
						retJson.put("messagae", "返回null结果!");
					}

					EntityUtils.consume(entity);
				} else {
					
					retJson.put("success", false);
					retJson.put("messagae", "请求失败！");
				}

			} finally {
				httpResponse.close();
			}
		} catch (Exception e) {
			
			// Covers connection and timeout failures as well as unparseable response bodies; the
			// exception text is appended to the message.
			retJson.put("success", false);
			retJson.put("messagae", "请求失败！" + e.getMessage());
			
			e.printStackTrace();
		
		} finally {
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return retJson;
	}
}
