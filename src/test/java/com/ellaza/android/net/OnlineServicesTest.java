/*
 * Runs the app's HTTP handler, weather parser, route and bus searchers and response cache against
 * a local server that is started before each test and stopped after it. Every request answers
 * through a listener (Answer or Results) that sets a done flag. The helpers poll that flag up to
 * 200 times at 25 ms, about five seconds, and drain the main looper on each pass so that callbacks
 * posted there get to run. The cache test stops and restarts the server, and the bus test clears a
 * system property and then restores it.
 */
package com.ellaza.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.ellaza.android.trybuynavi.datamodel.Weather_data;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's online jobs through its own transport and parsers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {
	private StandInServer server;
	private Context context;

	/**
	 * Holds only the latest response. done is what the polling loops wait for; code and data stay
	 * 0 and null until a response arrives.
	 */
	private static final class Answer implements HttpHandler.HttpHandlerListener {
		int code;
		byte[] data;
		boolean done;

		public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
			code = responseCode;
			data = result;
			done = true;
		}
	}

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The listener is attached before execute so no answer can be missed. On timeout the Answer is
	 * returned unfinished, so the caller's assertions fail instead of the test hanging.
	 */
	private static Answer run(HttpHandler http, String url) throws InterruptedException {
		Answer a = new Answer();
		http.setHttpHandlerListener(a);
		http.execute(url);
		for (int i = 0; i < 200 && !a.done; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	/**
	 * Throws if no response arrived, because data is still null.
	 */
	private static String text(Answer a) throws Exception {
		return new String(a.data, "UTF-8");
	}

	/** MapbarJNI.getWeather's request, read by DataAnalysis.getREQ_WEATHER_DETAIL. */
	@Test
	public void weatherForACity() throws Exception {
		// The query ends in ct=, so the city name encoded as UTF-8 is appended to it directly.
		String base = "http://wireless.vendor.example/search/?gb=02&&ch=utf-8&tp=121_2&day=1&newOld=1&timestamp=20261217&ct=";
		NaviHttpHandler http = new NaviHttpHandler(context);
		// With caching off, the answer must come from the server and not from an earlier stored
		// copy.
		http.setCache(false, HttpHandler.CacheType.NOCACHE);
		Weather_data w = DataAnalysis.getREQ_WEATHER_DETAIL(run(http, base + DataAnalysis.encodeUTF8("上海市")).data);
		assertNotNull(w);
		assertTrue(w.state, w.state.startsWith("天气:"));
		assertTrue(w.qiwen, w.qiwen.startsWith("气温:") && w.qiwen.endsWith("℃"));

		// An unknown city still gets a response, but the parser turns it into null.
		Weather_data none = DataAnalysis.getREQ_WEATHER_DETAIL(
				run(new NaviHttpHandler(context), base + DataAnalysis.encodeUTF8("无此城")).data);
		assertNull(none);
	}

	private static final class Results implements SearcherListener {
		Object result;
		int type, state;
		boolean done;

		public void onResult(Object result, int type, int state) {
			this.result = result;
			this.type = type;
			this.state = state;
			done = true;
		}

		/**
		 * Returns itself so calls can be chained, and returns just the same after a timeout with
		 * result still null.
		 */
		Results await() throws InterruptedException {
			for (int i = 0; i < 200 && !done; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}
	}

	/** The new generation's searches (blank server address) reach the server through the setting. */
	@Test
	public void newGenerationRouteAndBusSearches() throws Exception {
		RouteSearcherImpl routes = new RouteSearcherImpl(context);
		Results r = new Results();
		routes.setOnResultListener(r);
		// 天安门广场 to 国贸饭店
		routes.searchRoute("北京", "天安门广场", "国贸饭店", 3990350, 11639750, 3990900, 11646000, 0, 533, 320);
		r.await();
		assertEquals(200, r.state);
		assertEquals(200, r.type);
		RouteObject route = (RouteObject) r.result;
		assertEquals(4, route.getSegInfos().size());
		assertEquals("天安门广场", route.getSegInfos().get(0).getInfo());
		assertEquals("国贸饭店", route.getSegInfos().get(3).getInfo());
		assertTrue(route.getDis(), Double.parseDouble(route.getDis()) > 5);

		BusSearcherImpl bus = new BusSearcherImpl(context);
		Results lines = new Results();
		bus.setOnResultListener(lines);
		bus.searchLineByKeyword("上海", "人民广场");
		List<?> found = (List<?>) lines.await().result;
		assertEquals(1, found.size());
		assertTrue(((POIObject) found.get(0)).getAddress().contains("人民广场公交站"));

		// clearProperty hands back the previous value so that it can be put back below. Without
		// the setting the searcher has no address, so it reports state -1 and a null result.
		String setting = System.clearProperty(StandInServer.SETTING);
		Results none = new Results();
		bus.setOnResultListener(none);
		bus.searchLineByKeyword("上海", "人民广场");
		assertEquals(-1, none.await().state);
		assertNull(none.result);
		System.setProperty(StandInServer.SETTING, setting);
	}

	/** A cached answer is served within its lifetime; a cancelled request answers nothing. */
	@Test
	public void cacheAndCancel() throws Exception {
		String url = "http://wireless.example/search/?gb=02&tp=11_1&ch=UTF-8&st=pro";
		HttpHandler first = new NaviHttpHandler(context);
		first.setCache(true, HttpHandler.CacheType.ONE_HOUR);
		assertEquals(200, run(first, url).code);
		// With the server down, the second request can only succeed from the copy that the first
		// request stored for an hour.
		server.stop();
		HttpHandler again = new NaviHttpHandler(context);
		again.setCache(true, HttpHandler.CacheType.ONE_HOUR);
		Answer cached = run(again, url);
		assertEquals(200, cached.code);
		assertEquals(3, DataAnalysis.getREQ_City_List(text(cached)).size());

		// A new server is started so that the cancelled request below has something to reach, and
		// the field is updated so that @After stops it.
		server = StandInServer.start();
		HttpHandler cancelled = new NaviHttpHandler(context);
		Answer a = new Answer();
		cancelled.setHttpHandlerListener(a);
		cancelled.execute(url);
		// The request is cancelled straight after it is started, so its listener must never see
		// done.
		cancelled.cancel(true);
		// its thread has ended, and what it handed the main looper has run
		MapStand.requestsAnswered();
		assertTrue(!a.done);
	}
}
