/*
 * Session manager that keys sessions by their id without its last dot suffix and saves their
 * serializable attributes outside this node so another node can rebuild them. startInternal builds
 * the cache client and installs a SessionValve. For each request the valve finds or restores a
 * session, runs the application, then calls backupSession when clustered. restoreSession reads
 * from the cache when the session is valid and the manager is clustered; otherwise it joins the
 * info cookies written by ExtendedSession.
 */
package kr.co.renvetor.catalina.session;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import kr.co.renvetor.cache.OverpassCache;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.Session;
import org.apache.catalina.session.ManagerBase;

public class OverpassSessionManager extends ManagerBase {

	/**
	 * cache
	 */
	private OverpassCache cache = null;

	/**
	 * session_map_id
	 */
	private String session_map_id = null;

	/**
	 * nodes
	 */
	private String[] nodes = null;

	/**
	 * idle time before the cached entry is touched again
	 */
	private long duration = 0;

	private String map_name;
	private String group_name;
	private String group_pass;

	private SessionValve sessionValve;

	public void setNodes(String nodes) {
		// Comma-separated with no trimming, so "a, b" yields "a" and " b".
		this.nodes = nodes.split(",");
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setMap_name(String map_name) {
		this.map_name = map_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setGroup_pass(String group_pass) {
		this.group_pass = group_pass;
	}

	/**
	 * Asks the cache client on every call rather than storing the answer.
	 */
	public boolean isClustered() {
		return cache.checkCache();
	}

	public String getSessionId(String id) {

		String session_id = null;

		// Example: "abc.node1" becomes "abc", the same rule as ExtendedSession.setId, so lookups
		// match the keys used by add.
		if(id.lastIndexOf(".") > -1) {
			session_id = id.substring(0, id.lastIndexOf("."));
		} else {
			session_id = id;
		}
		return session_id;

	}

	/**
	 * @throws LifecycleException
	 */
	protected synchronized void startInternal() throws LifecycleException {

		this.session_map_id = new StringBuilder().append(this.map_name).toString();

		// Built before the valve is installed, because the valve calls isClustered on every
		// request.
		this.cache = new OverpassCache(group_name, group_pass, nodes);

		super.startInternal();
		setState(LifecycleState.STARTING);

		sessionValve = new SessionValve(this);
		getContainer().getPipeline().addValve(sessionValve);

	}

	/**
	 * stopInternal
	 */
	protected synchronized void stopInternal() throws LifecycleException {
		super.stopInternal();
		this.setState(LifecycleState.STOPPING);
		getContainer().getPipeline().removeValve(sessionValve);
	}

	/**
	 * findSession
	 * @return Session
	 */
	public Session findSession(String id) throws IOException {

		return super.findSession(getSessionId(id));

	}

	/**
	 * createEmptySession
	 * @return Session
	 */
	public Session createEmptySession () {
		return new ExtendedSession(this);
	}

	private final Object maxActiveUpdateLock = new Object();

	/**
	 * add
	 * @param session
	 */
	public void add(Session session) {
		// getId is the shortened id, so ids that differ only in their suffix share one entry.
		sessions.put(session.getId(), session);
		int size = getActiveSessions();
		if( size > maxActive ) {
			// size is read before locking, and the recheck keeps maxActive from dropping. Example:
			// a thread holding size 5 does nothing once another thread has set 6.
			synchronized(maxActiveUpdateLock) {
				if( size > maxActive ) {
					maxActive = size;
				}
			}
		}
	}

	/**
	 * remove: the session is keyed by its id without the jvmRoute, as in add
	 * @param session
	 */
	public void remove(Session session, boolean update) {
		super.remove(session, update);
		sessions.remove(session.getId());
	}

	/**
	 * generateSessionId
	 * @return String
	 */
	protected String generateSessionId() {

		return System.currentTimeMillis() + "-" + getJvmRoute() + "-" + super.generateSessionId();

	}

	/**
	 * backupSession
	 */
	public void backupSession(ExtendedSession session) {

		// Unchanged sessions are skipped, so a request that only reads never rewrites the cache
		// entry.
		if(session.isChanged()) {

			// session backup to cache
			cache.putValue(this.session_map_id, session.getId(), session.getData());

		}

	}

	/**
	 * restoreSession
	 * @param id
	 * @return Session
	 */
	public Session restoreSession(String id, HttpServletRequest request) {

		ExtendedSession session = (ExtendedSession) this.createSession(id);
		return this.restoreSession(session, request);

	}

	/**
	 * restoreSession
	 * @param session
	 * @return Session
	 */
	public Session restoreSession (ExtendedSession session, HttpServletRequest request) {

		Map<String, Object> sessionData = null;

		if(!session.isValid() || !this.isClustered()) {

			// Cookie path, also taken for a session that is no longer valid. Example: info_count
			// "3" joins info0, info1 and info2 in that order, then deserializes the result.
			int info_count = Utilites.number.toInt(getCookieValue(request, "info_count"));

			StringBuilder builder = new StringBuilder();

			for(int i=0; i<info_count; i++) {
				builder.append(getCookieValue(request, Utilites.text.concat("info", String.valueOf(i))));
			}

			String ser = builder.toString();

			if(ser != null && !"".equals(ser)) {
				sessionData = (Map<String, Object>) Utilites.bean.stringToObject(ser);
			}
		} else {
			// session restore from cache
			sessionData = (Map<String, Object>) cache.getValue(this.session_map_id, session.getId());
		}

		if(sessionData != null) {
			session.setData(sessionData);
			// Cleared so the data just loaded does not count as a change and get backed up again
			// when the request ends.
			session.setChanged(false);
		}

		return session;

	}

	/**
	 * checkSession
	 */
	public void checkSession(ExtendedSession session) {

		long now = System.currentTimeMillis();
		long idle_time = now - session.getLastTouchedTime();

		// Example: with duration 60000, a session last touched 90 s ago triggers a cache read and
		// a reset; with duration 0 every call reads.
		if(idle_time >= duration) {
			// The returned value is discarded; only the access is wanted.
			cache.getValue(this.session_map_id, session.getId());
			session.setLastTouchedTime(now);
		}

	}

	/**
	* 세션객체를 캐시서버에서 삭제
	* @param id
	*/
	public void removeBackupSession (String id) {
		cache.removeValue(this.session_map_id, id);
	}

	/**
	 * Empty, so nothing is loaded from or saved to a local store on start or stop.
	 */
	public void load() throws ClassNotFoundException, IOException {

	}

	public void unload() throws IOException {

	}

	/**
	 *
	 * @param request
	 * @param name
	 * @return
	 */
	private String getCookieValue(HttpServletRequest request, String name) {

		Cookie cookies[] = request.getCookies();
		Cookie cookie = null;
		String value = "";

		if(cookies != null) {
			for(int i=0; i<cookies.length; i++) {
				// The first cookie with the name wins; with no match, or no cookies at all, the
				// value is "".
				if(cookies[i].getName().equals(name)) {
					cookie = cookies[i];
					break;
				}
			}
		}

		if(cookie != null) {
			value = cookie.getValue();
		}

		return value;

	}

}
