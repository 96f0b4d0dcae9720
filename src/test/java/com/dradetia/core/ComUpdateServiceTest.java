package com.dradetia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradetia.core.models.ComRequest;
import com.dradetia.core.models.Feed;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppTestRunner.class)
public class ComUpdateServiceTest {

	/**
	 * Requests get their indexes in turn and run one at a time. A request is complete only once
	 * run; its result stays until taken with remove. A request that fails completes without a
	 * result, and the next one still runs.
	 */
	@Test
	public void requestsCompleteInTurnAndKeepTheirResultUntilRemoved() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				if (request.getPath().equals("/update.xml")) {
					release.await(10, TimeUnit.SECONDS);
					return new MockResponse().setBody("<update/>");
				}
				if (request.getPath().equals("/news.xml"))
					return new MockResponse().setBody("<rss><channel><item><title>Hi</title></item></channel></rss>");
				return new MockResponse().setBody("<html>not a feed</html>");
			}
		});
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		ServiceController<ComUpdateService> running = Robolectric.buildService(ComUpdateService.class).create();
		try {
			FeedService service = FeedService.RemoteServiceStub.asInterface(running.get().onBind(null));
			assertEquals(0, service.submitRequest(new ComRequest(1, server.url("/update.xml").toString())));
			// A Facebook-style feed (unread) is read as JSON: HTML makes the request fail.
			assertEquals(1, service.submitRequest(new ComRequest(8, Arrays.asList(new Feed(5, "Page", server.url("/page").toString(), 9, true, "")))));
			assertEquals(2, service.submitRequest(new ComRequest(8, Arrays.asList(new Feed(1, "News", server.url("/news.xml").toString(), 1, false, "")))));
			assertFalse(service.isRequestComplete(0));
			assertFalse(service.hasContent(0));
			assertFalse(service.isRequestComplete(3));

			release.countDown();
			AppStart.until(() -> isComplete(service, 2));
			assertEquals("<update/>", service.getContent(0, true));
			assertNull(service.getContent(0, false));
			assertTrue(service.isRequestComplete(1));
			assertNull(service.fetchResult(1, false));
			assertEquals(1, service.fetchResult(2, false).size());
		} finally {
			release.countDown();
			running.destroy();
			server.shutdown();
		}
	}

	private static boolean isComplete(FeedService service, int index) {
		try {
			return service.isRequestComplete(index);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
