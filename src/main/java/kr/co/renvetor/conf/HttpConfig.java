/*
 * Mutable bean of the url, charset, timeout and name-value form parameters for a post request. No
 * field has a default or a check, so unset fields stay null, or 0 for the timeout. The params list
 * is kept as the reference given to the setter.
 */
package kr.co.renvetor.conf;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HttpUtility.post 접속 설정
 */
public class HttpConfig {
	private String url;
	private String charset;
	private int timeout;
	private List<NameValuePair> params;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
}
