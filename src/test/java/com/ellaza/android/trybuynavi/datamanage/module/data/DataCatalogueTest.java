/*
 * Checks the data catalogue from two sources, the server started before each test and the copy
 * bundled in assets, plus a first request made through DataManager. Each JSON text goes through
 * parse, which fills a DataJson with Gson and runs init before any area is read. fetch drives an
 * HTTP GET through MapHttpHandler and pumps the main looper until its listener answers. The server
 * is started in start and stopped in stop around every test.
 */
package com.ellaza.android.trybuynavi.datamanage.module.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.URLConfigs;
import com.ellaza.stubs.server.StandInServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

/** The data catalogue as DataManager reads it (Gson into DataJson, then init), and the files it lists. */
@RunWith(RobolectricTestRunner.class)
public class DataCatalogueTest {
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Returns the body of a 200 answer, or null for any other code or when no answer comes within
	 * 200 polls of 25 ms (about 5 s); each poll idles the main looper so a listener call posted
	 * there can run.
	 */
	private static byte[] fetch(String url) throws InterruptedException {
		// One-element arrays serve as mutable holders, since the anonymous listener can only
		// capture final locals.
		final byte[][] body = new byte[1][];
		final boolean[] done = new boolean[1];
		HttpHandler http = new MapHttpHandler(RuntimeEnvironment.getApplication());
		http.setRequest(url, HttpHandler.HttpRequestType.GET);
		// No cache and no gzip, so the bytes compared below by length and MD5 are the file as the
		// server sends it.
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int code, String status, byte[] data) {
				body[0] = code == 200 ? data : null;
				done[0] = true;
			}
		});
		http.execute();
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return body[0];
	}

	private static DataJson parse(String json) {
		DataJson data = new Gson().fromJson(json, DataJson.class);
		// init runs on the parsed object before it is returned, so every caller reads areas and
		// packages only after it.
		data.init();
		return data;
	}

	/** Each province is a package whose priced navi file is the one to buy; the speed-camera file downloads whole. */
	@Test
	public void serverCatalogueListsProvincesAndTheSpeedCameraFile() throws Exception {
		byte[] json = fetch(URLConfigs.SERVER_DATA_JSON_URL + "2013.02");
		assertNotNull(json);
		DataArea area = parse(new String(json, "UTF-8")).getDefaultArea();
		assertEquals("127.0.0.1", new URL(area.getRootPath()).getHost());

		List<DataPackage> provinces = area.getMapPackages();
		assertEquals(2, provinces.size());
		for (DataPackage p : provinces) {
			assertEquals("navi", p.getDefaultCanAuthorizeItems().getName());
			assertTrue(p.getDefaultCanAuthorizeItems().getPrice() > 0);
			assertEquals("map", p.getDefaultCannotAuthorizeItems().getName());
		}
		assertNotNull(area.getResourceBaseDataItem());
		assertNotNull(area.getCmrBaseDataItem());

		DataItem camera = area.getCameraDataPackage().getDefaultCanAuthorizeItems();
		assertEquals("base.ca2", camera.getFileName());
		byte[] file = fetch(camera.getAbsoluteUrl());
		assertNotNull(file);
		assertEquals(camera.getFileSize(), file.length);
		// A BigInteger with signum 1 keeps the digest non-negative, and %032x pads it to 32 hex
		// digits, so a digest whose first byte is zero still matches a 32-character MD5 string.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
		assertEquals(camera.getMd5(), md5);
	}

	/** Asked with a handler before any catalogue was read, the manager reads the bundled one and answers with its packages. */
	@Test
	public void aFirstRequestWithAHandlerAnswersTheReadCatalogue() {
		// Resets the manager so this request is the first one and has to read the bundled
		// catalogue.
		DataManager.clear();
		final Object[] answer = new Object[1];
		new DataManager(RuntimeEnvironment.getApplication(), new DataManager.ResponseHandler() {
			public void onResponse(int code, Object cache) {
				answer[0] = cache;
			}
		}).requestDataList();
		// answer is read straight after requestDataList with no looper idling, so the handler has
		// to have been called before that call returned; a null answer fails here with an
		// exception.
		assertFalse(((java.util.Map<?, ?>) answer[0]).isEmpty());
	}

	/** The bundled copy read before the server answers points its downloads at this machine. */
	@Test
	public void bundledCatalogueReadsWithALocalRoot() throws Exception {
		java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data/datajson.json");
		// The \A delimiter matches only at the start of input, so next returns the whole stream as
		// one token.
		String json = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		DataArea area = parse(json).getDefaultArea();
		assertEquals("127.0.0.1", new URL(area.getRootPath()).getHost());
		assertEquals(2, area.getMapPackages().size());
		assertNotNull(area.getCameraDataPackage());
	}
}
