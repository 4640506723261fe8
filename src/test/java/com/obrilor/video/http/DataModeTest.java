/*
 * Runs DataMode.getContentData through its real HTTP path against a JDK HttpServer on a free
 * loopback port, which answers every request with the same two-item page. Each response's status
 * is taken from the statuses queue, or 200 when the queue is empty, and every request URI is
 * recorded. This lets the tests count attempts and check what was parsed into the caller's list
 * and HasNum.
 */
package com.obrilor.video.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilor.video.IPageList;
import com.obrilor.video.domain.HasNum;
import com.obrilor.video.domain.Item;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DataMode through the real HttpAgent against a local HTTP server: the parsed page, and the one
 * retry after a rejected status.
 */
@RunWith(RobolectricTestRunner.class)
public class DataModeTest {
	private HttpServer server;
	/**
	 * These lists are synchronized because the server thread removes statuses and adds requests
	 * while the test thread reads them.
	 */
	private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Message> errors = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// A status queued by the test is used once and then removed; the body below is sent
			// whatever the status.
			int status = statuses.isEmpty() ? 200 : statuses.remove(0);
			byte[] body = ("{\"return\":\"succ\",\"data\":{\"num\":\"2\",\"pagenum\":\"1\",\"lists\":["
					+ "{\"mid\":\"11\",\"name\":\"甲\",\"pic\":\"p1\",\"tinf\":\"t1\",\"vinf\":\"v1\"},"
					+ "{\"mid\":\"12\",\"name\":\"乙\",\"pic\":\"p2\",\"tinf\":\"t2\",\"vinf\":\"v2\",\"purl\":\"u2\"}]}}")
					.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the Message handed in is reused once handling returns.
				errors.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/list/?type=movie&page=1";
	}

	private void idle() {
		// Error reports reach the handler through the main looper, so they are seen only after it
		// is idled.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageOfItemsIsParsedIntoTheCallersList() {
		ArrayList<IPageList> items = new ArrayList<IPageList>();
		HasNum hasNum = new HasNum();

		assertTrue(new DataMode(RuntimeEnvironment.getApplication()).getContentData(url(), items, hasNum, handler));

		assertEquals(2, items.size());
		Item second = (Item) items.get(1);
		assertEquals("12", second.getMid());
		assertEquals("乙", second.getName());
		// Only the second entry in the body carries "purl".
		assertEquals("u2", second.getPurl());
		// The JSON gives num and pagenum as strings, yet HasNum holds them as Integers.
		assertEquals(Integer.valueOf(2), hasNum.getNum());
		assertEquals(Integer.valueOf(1), hasNum.getPagenum());
		assertEquals(1, requests.size());
	}

	@Test
	public void rejectedStatusIsRetriedOnceThenReported() {
		DataMode mode = new DataMode(RuntimeEnvironment.getApplication());
		ArrayList<IPageList> items = new ArrayList<IPageList>();

		statuses.add(500);
		// With statuses 500 then 200 there are two requests, and the list holds 2 items, not 4, so
		// the body of the rejected answer was not parsed.
		assertTrue(mode.getContentData(url(), items, new HasNum(), handler));
		assertEquals(2, requests.size());
		assertEquals(2, items.size());

		statuses.add(500);
		statuses.add(404);
		items.clear();
		// With statuses 500 then 404 the one retry is used up: requests 3 and 4, a false result,
		// an empty list, and one message with what 4 whose errorMessage names the 404.
		assertFalse(mode.getContentData(url(), items, new HasNum(), handler));
		assertEquals(4, requests.size());
		assertTrue(items.isEmpty());
		idle();
		assertEquals(1, errors.size());
		assertEquals(4, errors.get(0).what);
		assertTrue(errors.get(0).getData().getString("errorMessage").contains("404"));
	}
}
