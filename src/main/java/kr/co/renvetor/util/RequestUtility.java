package kr.co.renvetor.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Request 처리에 관한 Utility Class
 */
public class RequestUtility {
	/**
	 * 요청 URI를 가져온다. Forward된 요청이면 javax.servlet.forward.request_uri 속성 값을,
	 * 그렇지 않으면 HttpServletRequest.getRequestURI() 값을 반환한다.
	 * 
	 * @param request HttpServletRequest
	 * @return 요청 URI
	 */
	public String getRequestURI(HttpServletRequest request) throws Exception {
		String request_uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
		
		if (request_uri == null) {
			request_uri = request.getRequestURI();
		}
		
		return request_uri;
	}
}
