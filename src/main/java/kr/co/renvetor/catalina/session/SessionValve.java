package kr.co.renvetor.catalina.session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.core.ApplicationSessionCookieConfig;
import org.apache.catalina.valves.ValveBase;

public class SessionValve extends ValveBase {

	private final OverpassSessionManager manager;

	/**
	 *
	 * @param manager SessionManager
	 */
	public SessionValve (OverpassSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void invoke(Request request, Response response) throws IOException, ServletException {

		// get session from catalina manager.
		ExtendedSession session = null;

		// (1) create a session.
		if(request.getRequestedSessionId() == null) {
			session = (ExtendedSession) manager.createSession(null);

			// set new session in request
			// creates requested session id cookie and sets it in the response object
			request.setRequestedSessionId(session.getIdInternal());

			Cookie cookie = ApplicationSessionCookieConfig.createSessionCookie(
				request.getContext(), session.getIdInternal(), request.isSecure());

			response.addSessionCookieInternal(cookie);

		// (2) existing session id requested.
		} else {
			String requested_id  = request.getRequestedSessionId();

			String previous_jvm = "";
			if(requested_id.lastIndexOf('.') > -1) {
				// JVM route of the node that issued the id (sticky)
				previous_jvm = requested_id.substring(requested_id.lastIndexOf('.') + 1);
			}

			if (!previous_jvm.equals(manager.getJvmRoute())) {
				// issued by another node: reissue the cookie with this node's route
				String session_id = requested_id.lastIndexOf(".") > -1
						? requested_id.substring(0, requested_id.lastIndexOf("."))
						: requested_id;

				String new_id = session_id + "." + manager.getJvmRoute();
				Cookie cookie = ApplicationSessionCookieConfig.createSessionCookie(
						request.getContext(), new_id, request.isSecure());

				response.addSessionCookieInternal(cookie);
			}

			session = (ExtendedSession) manager.findSession(request.getRequestedSessionId());

			// not held by this node
			if(session == null) {

				session = (ExtendedSession) manager.restoreSession(request.getRequestedSessionId(), request);

			// held here but last served by another node
			} else if (!previous_jvm.equals(manager.getJvmRoute())) {
				session = (ExtendedSession)manager.restoreSession(session, request);
			}
			// expired session.
			if(session == null) {
				session = (ExtendedSession) manager.createSession(request.getRequestedSessionId());
			}
		}

		//set response.
		if(manager.isClustered() == false) {
			session.setResponse(response);
		}

		try {
			getNext().invoke(request, response);
		} finally {
			if (manager.isClustered()){
				if (session.isChanged()){
					// back up changed session to cache
					manager.backupSession(session);
				}
			}
			session.setChanged(false);
			session.setResponse(null);
		}

	}

}
