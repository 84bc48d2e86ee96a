/*
 * Builds JSON POST requests and sends them through getRequest.send: a login that yields a token, a
 * backup call with an empty body and a Cookie header, and a restore call.
 */
package com.sysaLor.function;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class postRequest {

	HttpRequest.Builder post( String url, String body ) {
		return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body));
	}

	// 用 ak、sk 登录，返回服务器给出的 token；没有 token 或无法访问时返回 ""
	public String fetchToken( String adminURL, String ak, String sk ) {
		HttpResponse<String> response = getRequest.send(post(adminURL + "/api/v1/login", "{\"ak\":\"" + ak + "\",\"sk\":\"" + sk + "\"}"), false);
		if ( response == null ) {return "";}
		// The token is found by pattern, not by JSON parsing: {"token":"abc"} gives abc, but a
		// space after the colon would not match.
		Matcher token = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(response.body());
		// A 401 reply without a token field also ends up as "".
		return token.find() ? token.group(1) : "";
	}

	public void createBackup( String adminURL, String path, String cookie ) {
		getRequest.send(post(adminURL + path, "{}").header("Cookie", cookie), true);
	}

	public void recovrToOriginal( String adminURL, String path, String snapshotId, String hostId, String hostIp ) {
		// The reply is only printed; nothing is returned.
		getRequest.send(post(adminURL + path, "{\"snapshotId\":\"" + snapshotId + "\",\"hostId\":\"" + hostId + "\",\"hostIp\":\"" + hostIp + "\"}"), true);
	}
}
