package kr.co.renvetor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Network 처리 Utility Class
 */
public class NetUtility {

	/**
	 * UTF-8로 URL 인코딩한다 (다운로드 파일명 header 용). 공백은 '+'가 아닌 %20 으로 바꾼다.
	 */
	public String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}
}
