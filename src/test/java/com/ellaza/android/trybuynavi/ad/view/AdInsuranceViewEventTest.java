/*
 * Checks the insurance page's get-code button against a local HTTP server. Setup starts that
 * server on a free port and puts its address in the trybuynavi.server property. It registers the
 * map and ad actions with the shared dispatcher, inflates the insurance layout into a plain
 * activity and binds the event's listeners. Each test types a phone number, clicks, and idles the
 * main looper until a toast appears. It then compares the toast with the server's reply and the
 * recorded request paths. Teardown clears the property, stops the server and waits for the
 * dispatcher to exit.
 */
package com.ellaza.android.trybuynavi.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ad.action.AdAction;
import com.ellaza.android.trybuynavi.ad.module.AdModuleHandler;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The insurance page asks the server for an SMS code through the ad module: the phone number and
 * insurance type go into the request path, and the answer is shown as a toast. A local server
 * stands in for the insurance service.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInsuranceViewEventTest {

	/**
	 * Gives the event the test activity as its context; the base class is built with nulls because
	 * the test sets up nothing else in the proxy.
	 */
	static class Proxy extends ActivityProxyAbs {
		private final Activity activity;

		Proxy(Activity activity) {
			super(null, null);
			this.activity = activity;
		}

		@Override
		public Context getContext() {
			return activity;
		}
	}

	/**
	 * A view handle whose steps all do nothing and whose intent is null, so actions can be
	 * registered without opening any screen.
	 */
	static class NoView extends ViewHandleAbs {
		public void init() {
		}

		public void pretreatUI(IActivityProxy act) {
		}

		protected Intent getIntent(IActivityProxy act) {
			return null;
		}

		public void switchView(IActivityProxy act) {
		}

		public void back(IActivityProxy act, HistoryNode node) {
		}
	}

	/**
	 * The server's thread adds paths while the test thread reads them; a copy-on-write list lets
	 * both go on without locking.
	 */
	private final List<String> paths = new CopyOnWriteArrayList<String>();
	/**
	 * Every request gets this body as its reply. A test may replace it before clicking, and
	 * volatile lets the server's thread see the new value.
	 */
	private volatile String answer = "{\"status\":1}";
	private HttpServer server;
	private View page;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is read back when the
		// property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				paths.add(ex.getRequestURI().getPath());
				byte[] body = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("trybuynavi.server", "http://127.0.0.1:" + server.getAddress().getPort());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Proxy proxy = new Proxy(activity);
		// The dispatcher is a single shared instance; it must be initialised before getInstance
		// returns it, and teardown exits it again.
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		dispatcher.registerFunction(new MapAction(new NoView(), null));
		dispatcher.registerFunction(new AdAction(new NoView(), new AdModuleHandler()));

		ViewPara para = new ViewPara();
		para.actionType = 6;
		// "car" comes back as the type segment of the request path, /insurance/authcode/car/...
		para.arg3 = "car";
		page = LayoutInflater.from(activity).inflate(R.layout.insurance, null);
		// Without a window the button would not be shown, and request() asserts that it is.
		activity.setContentView(page); // on the screen, as FrameHelper.showView puts it
		AdInsuranceViewEvent event = new AdInsuranceViewEvent(new ModType(AdAction.class.getName()), para, proxy);
		event.registerListener(page);
	}

	@After
	public void stop() {
		// Cleared so a later test does not reach a stopped server.
		System.clearProperty("trybuynavi.server");
		server.stop(0);
		// Exiting the dispatcher finishes asynchronously, so the main looper is idled until its
		// instance is gone or 5 s have passed.
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
		}
	}

	private String request(String phone) throws InterruptedException {
		// Resetting first means the wait below ends only on a toast caused by this click, not on
		// one left from before.
		ShadowToast.reset();
		((EditText) page.findViewById(R.id.insurance_phone)).setText(phone);
		View get = page.findViewById(R.id.insurance_get_code);
		assertTrue(get.isShown());
		get.performClick();
		// The reply comes back asynchronously, so the main looper is idled every 10 ms until a
		// toast appears or 5 s pass. If no toast appears, the method returns null.
		long end = System.currentTimeMillis() + 5000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theCodeIsRequestedForTheTypeAndPhone() throws Exception {
		assertEquals("手机验证码获取成功，请注意查收", request("13800138000"));
		// One request is expected, carrying the type, a fixed segment and the phone number; two
		// clicks would give two entries in the list.
		assertEquals("[/insurance/authcode/car/mapbarnavi/13800138000]", paths.toString());
	}

	@Test
	public void theServersRefusalIsShown() throws Exception {
		// With status 0, the toast shows the server's errorInfo text unchanged.
		answer = "{\"status\":0,\"errorInfo\":\"该手机号今日已获取过验证码\"}";
		assertEquals("该手机号今日已获取过验证码", request("13800138000"));
	}

	@Test
	public void aNumberThatIsNotElevenDigitsIsNotSent() throws Exception {
		// A seven-digit number fails the length check, and the page's own error string is shown as
		// the toast.
		assertEquals(page.getContext().getString(R.string.insurance_phone_error), request("1380013"));
		// Gives any request that was sent anyway time to reach the server before the empty list is
		// checked.
		Thread.sleep(100);
		assertTrue(paths.isEmpty());
	}
}
