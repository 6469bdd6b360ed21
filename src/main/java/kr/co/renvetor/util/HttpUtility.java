/*
 * Sends a form-encoded HTTP POST described by an HttpConfig and returns the response body as text.
 * post sets the config's charset to UTF-8 when it is null or empty, since getHttpEntity uses it to
 * encode the form. getHttpEntity builds a new client for each call and executes the request. post
 * then reads the body with the same charset.
 */
package kr.co.renvetor.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kr.co.renvetor.conf.HttpConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtility {
	/**
	 * HTTPPOST 통신
	 * 
	 * @param config 접속 관련 설정을 담은 Config Object
	 * @return 접속 결과 반환 값
	 * @throws Exception
	 */
	private static HttpEntity getHttpEntity(HttpConfig config) throws Exception {
		HttpParams httpParams = new BasicHttpParams();

		// 접속 제한 설정
		if (config.getTimeout() > 0) {
			// The one timeout value bounds both connecting and waiting for data; zero or less
			// leaves the client defaults.
			HttpConnectionParams.setConnectionTimeout(httpParams, config.getTimeout());
			HttpConnectionParams.setSoTimeout(httpParams, config.getTimeout());
		}

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		List<NameValuePair> params = config.getParams();

		// A null list becomes empty, so an empty form body is still sent.
		if (params == null)
			params = new ArrayList<NameValuePair>();
		
		UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, config.getCharset());

		String url = config.getUrl();

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(urlEncodedFormEntity);

		HttpResponse httpResponse = httpClient.execute(httpPost);

		return httpResponse.getEntity();
	}

	/**
	 * HTTPPOST 통신
	 * 
	 * @param config 접속 관련 설정을 담은 Config Object
	 * @return 접속 결과 반환 값
	 * @throws Exception
	 */
	public String post(HttpConfig config) throws Exception {
		// CharSet
		if (config.getCharset() == null || "".equals(config.getCharset()))
			config.setCharset("UTF-8");

		HttpEntity entity = getHttpEntity(config);

		String line = null;
		InputStream is = null;
		StringBuffer sb = null;
		BufferedReader reader = null;
		
		try {
			is = entity.getContent();

			reader = new BufferedReader(new InputStreamReader(is, config.getCharset()));

			sb = new StringBuffer();
			
			line = null;
			// Every line gets a trailing "\n", the last one too, so a body "a\r\nb" comes back as
			// "a\nb\n".
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n");

			return sb.toString();
		} finally {
			// If getContent threw, reader is still null; the empty catch keeps that from hiding
			// the first exception.
			try { reader.close(); } catch (Exception ignore) { }
			try { is.close(); } catch (Exception ignore) { }
		}
	}
}
