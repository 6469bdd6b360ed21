/*
 * Command-line tool that sends an HTTP POST through HttpUtility to the URL given as the first
 * argument and prints the trimmed response.
 */
package kr.co.renvetor.util;

import kr.co.renvetor.conf.HttpConfig;

@SuppressWarnings("unused")
public class SiteUtility {
	private HttpUtility httpUtility = new HttpUtility();
	
	SiteUtility() {
	}
	
	public String sendPost(String[] args) throws Exception {
		// Only the first argument is read; an empty array throws ArrayIndexOutOfBoundsException.
		String url = args[0];
		HttpConfig httpConfig = new HttpConfig();
		httpConfig.setUrl(url);
    	return httpUtility.post(httpConfig);
	}

    public static  void main(String args[]) throws Exception {
    	SiteUtility siteUtility = new SiteUtility();
    	String result = siteUtility.sendPost(args).trim();
        System.out.println(result);
    }
}
