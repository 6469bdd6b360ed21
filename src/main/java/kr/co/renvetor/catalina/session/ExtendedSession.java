/*
 * Tomcat session that records whether its attributes changed and when the manager last touched it.
 * When the manager reports it is clustered, setAttribute only flags a change and the valve later
 * saves getData to the cache. Otherwise the serializable attributes go back to the client as
 * numbered cookies through the response the valve sets for the request. getId returns the id
 * without its last dot suffix, so the manager's map, the cache and expiry all use that shorter
 * key.
 */
package kr.co.renvetor.catalina.session;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;

import org.apache.catalina.session.StandardSession;

public class ExtendedSession extends StandardSession {

	private static final long serialVersionUID = 1L;

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Set by each setAttribute call, and cleared by the valve after every request and by
	 * restoreSession after loading data.
	 */
	private boolean changed = false;

	private OverpassSessionManager manager;

	private String session_id = null;

	private long lastTouchedTime = 0;

	/**
	 * Non-null only while the valve handles a non-clustered request; setAttribute writes cookies
	 * only when it is set.
	 */
	private HttpServletResponse response;

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 *
	 * @param manager SessionManager
	 */
	public ExtendedSession(OverpassSessionManager manager) {
		super(manager);
		this.manager = manager;
		// initialise the touch time when the session is created
		this.lastTouchedTime = System.currentTimeMillis();
	}

	public boolean isChanged() {
		return this.changed;
	}

	/**
	 *
	 * @param changed
	 */
	public void setChanged (boolean changed) {
		this.changed = changed;
	}

	public long getLastTouchedTime() {
		return lastTouchedTime;
	}

	/**
	 *
	 * @param lastTouchedTime
	 */
	public void setLastTouchedTime(long lastTouchedTime) {
		this.lastTouchedTime = lastTouchedTime;
	}

	/**
	 * Marks the session as changed when clustered; otherwise stores the
	 * session data in "info" cookies split into 3000 byte chunks.
	 */
	public void setAttribute (String name, Object value, boolean notify) {

		super.setAttribute(name, value, notify);

		if(this.isValid() && this.manager.isClustered()) {
			this.changed = true;
		} else {
			this.changed = false;

			if(this.response != null) {
				if(!this.response.isCommitted()) {
					String str = Utilites.bean.objectToString(this.getData());
					// compare the serialized size in bytes against the cookie limit
					if(str.getBytes().length <= 4096*2) {
						// Payloads over 8192 bytes write no cookies. Example: 7000 bytes gives
						// info0 and info1 of 3000 bytes, info2 of 1000, then info_count=3.
						ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
						int cnt = 0;
						try {
							while(true) {
								byte[] n = new byte[3000];
								int data_size = bais.read(n);
								if(data_size < 0) break;

								// Each read fills a fresh 3000-byte buffer, so a short last chunk
								// leaves zero bytes that decode to NUL characters, and trim
								// removes them.
								String data = new String(n).trim();
								Cookie cookie = new Cookie(Utilites.text.concat("info", String.valueOf(cnt)) , data);
								cookie.setPath("/");
								this.response.addCookie(cookie);
								cnt++;
							}
						} catch(Exception e){
							logger.error(e);
						}
						// Written even after a failed read; it tells restoreSession how many info
						// cookies to join.
						Cookie cookie = new Cookie("info_count", String.valueOf(cnt));
						cookie.setPath("/");
						this.response.addCookie(cookie);
					}
				}
			}


		}

	}

	/**
	 * Returns the serializable session attributes.
	 */
	public Map<String, Object> getData() {
		Enumeration<String> keys = this.getAttributeNames();
		Map<String, Object> mapData = new HashMap<String, Object>();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			Object value = this.getAttribute(key);
			// Non-serializable values are dropped, so they reach neither the cache nor the
			// cookies.
			if(value instanceof Serializable) {
				mapData.put(key, value);
			}
		}
		return mapData;
	}

	public void setData(Map<String, Object> mapData) {
		if(mapData == null) {
			return;
		} else {
			Set<Map.Entry<String, Object>> entries =  mapData.entrySet();
			for(Map.Entry<String, Object> entry : entries) {
				super.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	public void setId(String id) {

		// id without the ".jvmRoute" suffix
		int dot = id.lastIndexOf(".");
		// Example: "abc.node1" stores "abc", and an id with no dot is kept whole. getId returns
		// null until this runs.
		session_id = dot > -1 ? id.substring(0, dot) : id;
		super.setId(id);

	}

	public String getId() {
		return session_id;
	};

	/**
	 *
	 * @param notify
	 */
	public void expire(boolean notify) {
		super.expire(notify);
		// Drops the cached copy under the shortened id once the superclass expiry has run.
		manager.removeBackupSession(getId());
	}

}
