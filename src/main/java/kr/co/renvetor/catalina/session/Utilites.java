/*
 * Shared static helper instances for number parsing, text joining and object-to-string conversion,
 * used by the session classes.
 */
package kr.co.renvetor.catalina.session;

import kr.co.renvetor.util.BeanUtility;
import kr.co.renvetor.util.NumberUtility;
import kr.co.renvetor.util.TextUtility;

public class Utilites {

	public static NumberUtility number = new NumberUtility();
	public static TextUtility text = new TextUtility();
	public static BeanUtility bean = new BeanUtility();

}
