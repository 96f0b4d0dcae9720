package com.dradetia.core.network;

import android.os.Bundle;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls for the content loader. request and postJson read the whole answer and free
 * their connection themselves; openStream keeps its connection open until close().
 *
 * user and password, when both are given, are sent as preemptive Basic authentication. headers
 * are added to the request by a HeaderInterceptor. The system proxy settings are honoured.
 */
public class HttpRequester {

	/** Bundle key of the HTTP status code (int). */
	public static final String STATUS_CODE = "STATUSCODE";
	/** Bundle key of the response body (String). */
	public static final String RESPONSE = "RESPONSE";
	/** Status reported when no response arrived at all (bad URL, no connection, timeout). */
	public static final int NO_RESPONSE = 0;

	/** postJson takes the request body from this entry of its headers; it is not sent as a header. */
	private static final String BODY = "body";

	private static final String TAG = "HttpRequester";
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private CloseableHttpClient streamClient;
	private CloseableHttpResponse streamResponse;

	public HttpRequester() {
	}

	/**
	 * GETs url. The Bundle holds STATUSCODE and, as text, RESPONSE ("" when there is none).
	 */
	public Bundle request(String url, String user, String password, Map<String, String> headers) {
		try {
			return execute(new HttpGet(url), user, password, headers);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Bad URL " + url, e);
			return result(NO_RESPONSE, "");
		}
	}

	/**
	 * POSTs headers["body"] with the given content type, for example "application/json". params,
	 * when given, are added to the URL's query. The other headers are sent as they are. The
	 * answer comes back as from request.
	 */
	public Bundle postJson(String contentType, String url, String user, String password,
			Map<String, String> params, Map<String, String> headers) {
		Map<String, String> sentHeaders = headers != null ? new HashMap<String, String>(headers)
				: new HashMap<String, String>();
		String body = sentHeaders.remove(BODY);
		try {
			URIBuilder uri = new URIBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					uri.addParameter(param.getKey(), param.getValue());
				}
			}
			ContentType type = ContentType.parse(contentType);
			if (type.getCharset() == null) {
				type = type.withCharset(Consts.UTF_8);
			}
			HttpPost post = new HttpPost(uri.build());
			post.setEntity(new StringEntity(body != null ? body : "", type));
			return execute(post, user, password, sentHeaders);
		} catch (Exception e) {
			// URISyntaxException, or an unusable content type
			Log.w(TAG, "Bad request to " + url, e);
			return result(NO_RESPONSE, "");
		}
	}

	/**
	 * GETs url and returns the body as a stream, or null when the server answers other than 2xx
	 * or cannot be reached. The caller reads the stream and then calls close().
	 */
	public InputStream openStream(String url, String user, String password, Map<String, String> headers) {
		close();
		try {
			HttpGet get = new HttpGet(url);
			streamClient = buildClient(headers);
			streamResponse = streamClient.execute(get, createContext(get, user, password));
			int status = streamResponse.getStatusLine().getStatusCode();
			HttpEntity entity = streamResponse.getEntity();
			if (status >= 200 && status < 300 && entity != null) {
				return entity.getContent();
			}
			Log.w(TAG, "HTTP " + status + " for " + url);
		} catch (IOException e) {
			Log.w(TAG, "No stream from " + url, e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Bad URL " + url, e);
		}
		close();
		return null;
	}

	/**
	 * Frees the connection of the last openStream. Calling it again, or without a stream, does
	 * nothing.
	 */
	public void close() {
		closeQuietly(streamResponse);
		closeQuietly(streamClient);
		streamResponse = null;
		streamClient = null;
	}

	private Bundle execute(HttpUriRequest request, String user, String password, Map<String, String> headers) {
		CloseableHttpClient client = buildClient(headers);
		try {
			CloseableHttpResponse response = client.execute(request, createContext(request, user, password));
			try {
				return result(response.getStatusLine().getStatusCode(), bodyOf(response));
			} finally {
				response.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "No response from " + request.getURI(), e);
			return result(NO_RESPONSE, "");
		} finally {
			closeQuietly(client);
		}
	}

	private CloseableHttpClient buildClient(Map<String, String> headers) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(READ_TIMEOUT)
				.build();
		HttpClientBuilder builder = HttpClientBuilder.create()
				.useSystemProperties()
				.setDefaultRequestConfig(config);
		if (headers != null && !headers.isEmpty()) {
			builder.addInterceptorLast(new HeaderInterceptor(this, headers));
		}
		return builder.build();
	}

	/**
	 * A context that answers the target host with the given credentials before it asks, so
	 * services that expect Basic authentication on the first request (such as the Urban Airship
	 * API) accept it.
	 */
	private HttpClientContext createContext(HttpUriRequest request, String user, String password) {
		HttpClientContext context = HttpClientContext.create();
		if (user != null && password != null) {
			URI uri = request.getURI();
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			CredentialsProvider credentials = new BasicCredentialsProvider();
			credentials.setCredentials(new AuthScope(host), new UsernamePasswordCredentials(user, password));
			AuthCache authCache = new BasicAuthCache();
			authCache.put(host, new BasicScheme());
			context.setCredentialsProvider(credentials);
			context.setAuthCache(authCache);
		}
		return context;
	}

	private static String bodyOf(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// Text without a declared charset is read as UTF-8.
		return entity != null ? EntityUtils.toString(entity, Consts.UTF_8) : "";
	}

	private static Bundle result(int status, String body) {
		Bundle bundle = new Bundle();
		bundle.putInt(STATUS_CODE, status);
		bundle.putString(RESPONSE, body);
		return bundle;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to free
			}
		}
	}
}
