package kr.co.renvetor.util;

import kr.co.renvetor.conf.Config;
import kr.co.renvetor.conf.Constants;

/**
 * 숫자 변환 Utility Class
 */
public class NumberUtility {

	/**
	 * 문자열을 int로 변환한다. 변환할 수 없는 값("" 포함)은 0이며,
	 * convert.util.NumberFormatException.ignore=false이면 NumberFormatException을 던진다.
	 */
	public int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			if (!Config.getBoolean(Constants.KEY_CONVERT_UTIL_NUMBERFORMATEXCEPTION_IGNORE, true)) {
				throw e;
			}
			return 0;
		}
	}
}
