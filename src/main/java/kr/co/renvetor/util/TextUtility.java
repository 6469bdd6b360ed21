package kr.co.renvetor.util;

/**
 * 문자열 처리 Utility Class
 */
public class TextUtility {

	/**
	 * 문자열들을 이어 붙인다. null은 "null"로 붙는다.
	 */
	public String concat(String... values) {
		StringBuilder builder = new StringBuilder();
		for (String value : values) {
			builder.append(value);
		}
		return builder.toString();
	}

	/**
	 * HTML 특수문자를 escape하여 XSS(Cross Site Scripting)를 막는다. null은 null로 리턴한다.
	 */
	public String xss(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * value의 왼쪽을 pad로 채워 length 바이트로 만든 바이트 배열을 리턴한다.
	 */
	public byte[] lpadbyte(String value, int length, String pad) {
		StringBuilder builder = new StringBuilder(value);
		while (builder.toString().getBytes().length < length) {
			builder.insert(0, pad);
		}
		return builder.toString().getBytes();
	}
}
