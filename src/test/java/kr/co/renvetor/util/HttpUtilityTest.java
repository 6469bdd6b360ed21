/*
 * Checks HttpUtility.post and SiteUtility.main against an in-process JDK HttpServer on a loopback
 * port that the OS picks. Each test calls start first. The handler records the method, path,
 * Content-Type and body into seen, then replies with "응답 " followed by the body, encoded in the
 * charset the test chose. stop runs after each test and dereferences server, so a test that skips
 * start would fail there.
 */
package kr.co.renvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import kr.co.renvetor.conf.HttpConfig;

import org.apache.http.NameValuePair;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpUtilityTest {
	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test only after the call that
	 * triggered it has returned.
	 */
	private String seen;

	private String start(final String charset) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				for (int b; (b = in.read()) >= 0;) {
					body.write(b);
				}
				seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
						+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
				// The reply is encoded in the test's charset, so a wrong decoding charset on the
				// client side breaks the comparison of the Korean text.
				byte[] reply = ("응답 " + body).getBytes(charset);
				// The length is given in encoded bytes, not characters, since the Korean text
				// takes more than one byte per character.
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/site/ping";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postSendsFormParamsAndReadsTheBodyInTheConfiguredCharset() throws Exception {
		HttpConfig config = new HttpConfig();
		config.setUrl(start("EUC-KR"));
		config.setCharset("EUC-KR");
		config.setTimeout(5000);
		config.setParams(Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"),
				new BasicNameValuePair("c", "값")));
		// "x y" is form-encoded as x+y, and 값 is percent-encoded as its EUC-KR bytes. The server
		// sends no newline, so the expected trailing one comes from HttpUtility's side.
		assertEquals("응답 a=1&b=x+y&c=%B0%AA\n", new HttpUtility().post(config));
		assertEquals("POST /site/ping application/x-www-form-urlencoded; charset=EUC-KR a=1&b=x+y&c=%B0%AA", seen);

		// Binding port 0 and closing the socket yields a port with nothing listening, so post must
		// fail with ConnectException rather than return.
		ServerSocket free = new ServerSocket(0);
		config.setUrl("http://127.0.0.1:" + free.getLocalPort() + "/");
		free.close();
		try {
			new HttpUtility().post(config);
			fail();
		} catch (ConnectException refused) {
		}
	}

	@Test
	public void siteUtilityPostsToItsArgumentAndPrintsTheReply() throws Exception {
		String url = start("UTF-8");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The Korean reply is captured through a UTF-8 PrintStream; the finally block restores the
		// console even when main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			SiteUtility.main(new String[] { url });
		} finally {
			System.setOut(console);
		}
		assertEquals("응답", out.toString("UTF-8").trim());
		// The body after the final space is empty, so SiteUtility posts no form parameters and
		// declares UTF-8.
		assertEquals("POST /site/ping application/x-www-form-urlencoded; charset=UTF-8 ", seen);
	}
}
