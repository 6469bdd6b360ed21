/*
 * Checks the three socket clients byte for byte: ImageUtility.resize on port 7001,
 * ImageUtility.send on 7002 or on a given host and port, and ResizingClient on 7003. serve binds a
 * loopback socket, accepts one connection on a background thread and runs a Peer on it. It hands
 * back the Peer's result as a Future and then closes the listening socket, so the same port can be
 * bound again or used to provoke a refused connection. The tests assert both what each client
 * writes and what it makes of the reply.
 */
package kr.co.renvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kr.co.renvetor.resizing.Resizing;
import kr.co.renvetor.resizing.ResizingClient;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.junit.Test;

/**
 * A one-connection peer in the test stands in for the image server, on the ports that
 * overpass.properties names.
 */
public class ImageServerCallsTest {

	/**
	 * talk gets the accepted socket, and its return value is what the Future from serve yields.
	 */
	interface Peer {
		String talk(Socket socket) throws Exception;
	}

	private static Future<String> serve(final int port, final Peer peer) throws Exception {
		// The socket is bound before the task is submitted, so the port already listens when the
		// client under test connects. A backlog of 1 is enough for one connection.
		final ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				try (Socket socket = server.accept()) {
					return peer.talk(socket);
				} finally {
					server.close();
				}
			}
		});
	}

	/**
	 * After every byte it tries to parse everything read so far as JSON. At the first byte where
	 * the request parses whole, it replies and returns the text. If the client closes first, it
	 * returns "closed:" plus the number of bytes seen.
	 */
	private static final Peer JSON_PEER = new Peer() {
		public String talk(Socket socket) throws Exception {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				request.write(b);
				try {
					new JSONParser().parse(request.toString("UTF-8"));
					socket.getOutputStream().write("OK 1 images".getBytes());
					return request.toString("UTF-8");
				} catch (ParseException incomplete) {
				}
			}
			return "closed:" + request.size();
		}
	};

	@Test
	public void resizingClientSendsTheMapAsJsonAndReadsTheReply() throws Exception {
		Future<String> request = serve(7003, JSON_PEER);
		Resizing resizing = new Resizing();
		resizing.setGoods_no("G1");
		resizing.setImg_seq("01");
		resizing.setSource_path("/src/a.jpg");
		resizing.addSize(10, 20, "/dst/a_10.jpg");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			new ResizingClient(resizing).resize();
		} finally {
			System.setOut(console);
		}
		JSONObject json = (JSONObject) new JSONParser().parse(request.get(5, TimeUnit.SECONDS));
		assertEquals("G1", json.get("goods_no"));
		assertEquals("01", json.get("img_seq"));
		assertEquals("/src/a.jpg", json.get("source_path"));
		// The test never sets quality, so 75 is the client's default; json-simple parses integers
		// as Long.
		assertEquals(75L, json.get("quality"));
		Map<?, ?> size = (Map<?, ?>) ((List<?>) json.get("sizes")).get(0);
		assertEquals(20L, size.get("height"));
		assertEquals("/dst/a_10.jpg", size.get("target_path"));
		assertEquals("received : OK 1 images", out.toString().trim());

		Future<String> nothing = serve(7003, JSON_PEER);
		new ResizingClient(new Resizing()).resize();
		// With an empty Resizing the client connects but closes without writing a byte.
		assertEquals("closed:0", nothing.get(5, TimeUnit.SECONDS));

		// refused: the channel and the selector are closed all the same
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			try {
				new ResizingClient(resizing).resize();
				fail();
			} catch (ConnectException refused) {
			}
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void resizeSendsALengthPrefixedRequestAndReadsUpToFF() throws Exception {
		Future<String> request = serve(7001, new Peer() {
			public String talk(Socket socket) throws Exception {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int b;
				// Reads up to the 0xFF terminator, which is not kept in the returned text.
				while ((b = socket.getInputStream().read()) != 0xFF) {
					bytes.write(b);
				}
				// The 'x' after 0xFF must not be read, since resize stops at 0xFF.
				socket.getOutputStream().write(new byte[] { 'O', 'K', (byte) 0xFF, 'x' });
				return bytes.toString();
			}
		});
		new ImageUtility().resize("/src/a.jpg", "/dst/b.jpg", 100, 80);
		// Five 4-digit lengths come first: 0010 and 0010 for the two paths, 0003 for 100, 0002 for
		// 80 and 0002 for 75, the quality resize adds unasked. The five values follow.
		assertEquals("00100010000300020002/src/a.jpg/dst/b.jpg1008075", request.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void bannerSendRoundTripsUtfStringsOnBothForms() throws Exception {
		Peer echo = new Peer() {
			public String talk(Socket socket) throws Exception {
				// Reads exactly one writeUTF string and answers with one, so both sides must use
				// DataInput/DataOutput framing.
				String request = new DataInputStream(socket.getInputStream()).readUTF();
				new DataOutputStream(socket.getOutputStream()).writeUTF("배너:" + request);
				return request;
			}
		};
		// This Future is not awaited; the echo is checked through send's return value.
		serve(7002, echo);
		assertEquals("배너:{\"title\":\"세일\"}", new ImageUtility().send("{\"title\":\"세일\"}"));

		int port = freePort();
		serve(port, echo);
		assertEquals("배너:{}", new ImageUtility().send("{}", "127.0.0.1", port));
		try {
			new ImageUtility().send("{}", "127.0.0.1", freePort());
			fail();
		} catch (ConnectException refused) {
		}
	}

	/**
	 * Returns a port that was free a moment ago and has nothing listening on it until serve binds
	 * it.
	 */
	private static int freePort() throws Exception {
		ServerSocket free = new ServerSocket(0);
		free.close();
		return free.getLocalPort();
	}
}
