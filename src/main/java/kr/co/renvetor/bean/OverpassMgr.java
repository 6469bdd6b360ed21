/*
 * Base class that gives each subclass a logger named after its runtime class.
 */
package kr.co.renvetor.bean;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;

public class OverpassMgr {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
}
