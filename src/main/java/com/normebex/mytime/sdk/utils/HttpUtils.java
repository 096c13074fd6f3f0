/*
 * get and post both go through request. request opens an HttpURLConnection, writes the body as
 * UTF-8 JSON when there is one, checks the status, and reads the whole response as UTF-8 text for
 * Gson to map. The connection is disconnected in every outcome.
 */
package com.normebex.mytime.sdk.utils;

import com.google.gson.Gson;
import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.HttpErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON over HTTP: the body goes out as JSON, the answer is read into the given class.
 * A non-2xx answer throws MyTimeRestAPIRequestException with the status code and text.
 */
public class HttpUtils {

	/**
	 * One Gson instance is shared; Gson is thread-safe, so concurrent requests may use it.
	 */
	private static final Gson gson = new Gson();

	public static <T> T get(String url, Class<T> responseType) throws MyTimeRestAPIRequestException {
		return request("GET", url, null, responseType);
	}

	public static <T> T post(String url, Object body, Class<T> responseType) throws MyTimeRestAPIRequestException {
		return request("POST", url, body, responseType);
	}

	private static <T> T request(String method, String url, Object body, Class<T> responseType) throws MyTimeRestAPIRequestException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			// Connecting gives up after 15 s and each read waits at most 30 s; both surface as an
			// IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Only a non-null body switches the connection to output mode, and get passes null, so
			// it sends no body.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(gson.toJson(body).getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status outside 200–299 throws, carrying the server's reason phrase.
			if (status < 200 || status > 299) {
				throw new MyTimeRestAPIRequestException(new HttpErrorMessage(status, connection.getResponseMessage()));
			}
			String json = read(connection.getInputStream());
			// An empty body yields null without calling Gson, as with a 204 answer.
			return json.length() == 0 ? null : gson.fromJson(json, responseType);
		} catch (IOException e) {
			// Network and stream failures map to status 0 with the exception text, so callers
			// handle one exception type.
			throw new MyTimeRestAPIRequestException(new HttpErrorMessage(0, e.toString()));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
