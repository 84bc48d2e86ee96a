/*
 * Sends HTTP requests through one shared HttpClient and can print the status and body; postRequest
 * sends through send as well, and get adds a Bearer token.
 */
package com.sysaLor.function;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class getRequest {

	static HttpClient client = HttpClient.newHttpClient();

	// 发送请求并返回响应，print 时打印状态码与返回内容；无法访问时返回 null
	static HttpResponse<String> send( HttpRequest.Builder request, boolean print ) {
		try {
			HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
			if ( print ) {System.out.println("状态码：" + response.statusCode() + "\n返回：" + response.body());}
			return response;
		} catch (Exception eSend) {
			eSend.printStackTrace();
			// The null result tells callers such as fetchToken that no response arrived.
			return null;
		}
	}

	public void get( String adminURL, String path, String token ) {
		send(HttpRequest.newBuilder(URI.create(adminURL + path)).header("Authorization", "Bearer " + token), true);
	}
}
