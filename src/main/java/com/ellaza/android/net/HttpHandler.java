package com.ellaza.android.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 联网请求任务: one request per instance. The request runs on its own thread and the answer is
 * handed to the listener on the main thread, as (status code, status line, body). A request that
 * cannot be made at all answers -1 with no body. A cancelled request answers nothing.
 *
 * Setting "trybuynavi.server" (a system property, e.g. http://127.0.0.1:8080): when set, every
 * request goes to that address instead of the host in its URL (path and query are kept, the
 * original host travels in the X-Forwarded-Host header). URLs with no host (a blank server
 * address) need it.
 */
public class HttpHandler
{
	/** 请求方式 **/
	public enum HttpRequestType
	{
		GET, POST
	}

	/** 缓存时效 **/
	public enum CacheType
	{
		NOCACHE(0L), ONE_HOUR(3600000L), ONE_DAY(86400000L), ONE_MONTH(30L * 86400000L);

		private final long mLife;

		CacheType(long life)
		{
			mLife = life;
		}
	}

	/** 请求结果回调 **/
	public interface HttpHandlerListener
	{
		void onResponse(int responseCode, String responseStatusLine, byte[] data);
	}

	private static final String SERVER_SETTING = "trybuynavi.server";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String mTag;
	private final Context mContext;
	private final int mRequestType;
	private String mUrl;
	private HttpRequestType mMethod = HttpRequestType.POST;
	private boolean mUseCache = false;
	private CacheType mCacheType = CacheType.NOCACHE;
	private boolean mGzip = true;
	private byte[] mPostData;
	private final List<String[]> mPostParams = new ArrayList<String[]>();
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private volatile HttpHandlerListener mListener;
	private volatile boolean mCancelled = false;
	private volatile HttpURLConnection mConnection;
	private Thread mThread;
	private Handler mMainHandler;

	public HttpHandler(String tag, Context context)
	{
		this(tag, context, 0, 1, false, true);
	}

	/**
	 * @param requestType   请求类别, named in the worker thread
	 * @param requestMethod 0 GET, otherwise POST
	 * @param useCache      是否使用缓存 (one hour)
	 * @param gzip          是否接受gzip
	 */
	public HttpHandler(String tag, Context context, int requestType, int requestMethod,
			boolean useCache, boolean gzip)
	{
		mTag = tag;
		mContext = context;
		mRequestType = requestType;
		mMethod = requestMethod == 0 ? HttpRequestType.GET : HttpRequestType.POST;
		mUseCache = useCache;
		mCacheType = useCache ? CacheType.ONE_HOUR : CacheType.NOCACHE;
		mGzip = gzip;
	}

	public void setRequest(String url, HttpRequestType type)
	{
		mUrl = url;
		mMethod = type;
	}

	public void setCache(CacheType type)
	{
		setCache(type != CacheType.NOCACHE, type);
	}

	public void setCache(boolean useCache, CacheType type)
	{
		mUseCache = useCache && type != CacheType.NOCACHE;
		mCacheType = type;
	}

	public void setGzip(boolean gzip)
	{
		mGzip = gzip;
	}

	public void setPostData(byte[] data)
	{
		mPostData = data;
	}

	public void addPostParamete(String key, String value)
	{
		mPostParams.add(new String[] { key, value });
	}

	public void setHeader(String key, String value)
	{
		mHeaders.put(key, value);
	}

	/** 上传空间描述, sent in the "Space" header **/
	public void setMapbarSapce(String space)
	{
		mHeaders.put("Space", space);
	}

	public void setHttpHandlerListener(HttpHandlerListener listener)
	{
		mListener = listener;
	}

	/**
	 * Starts the request. A non-empty url replaces the one given to setRequest.
	 */
	public void execute(String... url)
	{
		if (url != null && url.length > 0 && url[0] != null && url[0].length() > 0)
		{
			mUrl = url[0];
		}
		mMainHandler = new Handler(Looper.getMainLooper());
		mThread = new Thread(new Runnable()
		{
			public void run()
			{
				request();
			}
		}, mTag + "-" + mRequestType);
		mThread.start();
	}

	public void cancel(boolean mayInterruptIfRunning)
	{
		mCancelled = true;
		if (mayInterruptIfRunning)
		{
			HttpURLConnection conn = mConnection;
			if (conn != null)
			{
				conn.disconnect();
			}
			if (mThread != null)
			{
				mThread.interrupt();
			}
		}
	}

	protected String getUserAgentString()
	{
		return "Android;" + (mContext == null ? "" : mContext.getPackageName()) + ";" + Build.BRAND + ";"
				+ Build.MODEL + ";" + Build.VERSION.SDK_INT;
	}

	/**
	 * The code handed to the listener for an answer with this status and body.
	 */
	protected int getResponseCode(int statusCode, byte[] body)
	{
		return statusCode;
	}

	private void request()
	{
		int code = -1;
		String status = null;
		byte[] body = null;
		File cache = cacheFile();
		try
		{
			if (cache != null && cache.exists()
					&& System.currentTimeMillis() - cache.lastModified() < mCacheType.mLife)
			{
				deliver(HttpURLConnection.HTTP_OK, "OK", readAll(new FileInputStream(cache)));
				return;
			}
			String[] target = localize(mUrl);
			HttpURLConnection conn = (HttpURLConnection) new URL(escape(target[0])).openConnection();
			mConnection = conn;
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(mMethod.name());
			if (target[1] != null)
			{
				conn.setRequestProperty("X-Forwarded-Host", target[1]);
			}
			String agent = getUserAgentString();
			if (agent != null && agent.length() > 0)
			{
				conn.setRequestProperty("User-Agent", agent);
			}
			if (mGzip)
			{
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			for (Map.Entry<String, String> e : mHeaders.entrySet())
			{
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			if (mMethod == HttpRequestType.POST)
			{
				byte[] out = mPostData;
				if (out == null)
				{
					out = formBody();
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				else
				{
					conn.setRequestProperty("Content-Type", "application/octet-stream");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
			}
			int statusCode = conn.getResponseCode();
			status = conn.getResponseMessage();
			InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null)
			{
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding()))
				{
					in = new GZIPInputStream(in);
				}
				body = readAll(in);
			}
			conn.disconnect();
			code = getResponseCode(statusCode, body);
			if (code == HttpURLConnection.HTTP_OK && cache != null && body != null)
			{
				FileOutputStream fos = new FileOutputStream(cache);
				try
				{
					fos.write(body);
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception e)
		{
			code = -1;
			status = e.toString();
			body = null;
		}
		finally
		{
			HttpURLConnection open = mConnection;
			if (open != null)
			{
				open.disconnect();
			}
			mConnection = null;
		}
		deliver(code, status, body);
	}

	private void deliver(final int code, final String status, final byte[] body)
	{
		if (mCancelled)
		{
			return;
		}
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				HttpHandlerListener l = mListener;
				if (!mCancelled && l != null)
				{
					l.onResponse(code, status, body);
				}
			}
		});
	}

	private byte[] formBody() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (String[] p : mPostParams)
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	/** The cache file of this request, or null when it is not cached. */
	private File cacheFile()
	{
		if (!mUseCache || mCacheType == CacheType.NOCACHE || mContext == null || mUrl == null)
		{
			return null;
		}
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mMethod.name().getBytes("UTF-8"));
			md.update(mUrl.getBytes("UTF-8"));
			if (mPostData != null)
			{
				md.update(mPostData);
			}
			md.update(formBody());
			StringBuilder name = new StringBuilder();
			for (byte b : md.digest())
			{
				name.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			File dir = new File(mContext.getCacheDir(), "http");
			dir.mkdirs();
			return new File(dir, name.toString());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The address to connect to and the host the URL named (null when it named none): with the
	 * setting, scheme, host and port are replaced by the setting's.
	 */
	private static String[] localize(String url) throws IOException
	{
		if (url == null)
		{
			throw new IOException("no url");
		}
		String base = System.getProperty(SERVER_SETTING, "");
		if (base.length() == 0)
		{
			return new String[] { url, null };
		}
		String host = "";
		String rest = url;
		int scheme = url.indexOf("://");
		if (scheme >= 0)
		{
			int path = url.indexOf('/', scheme + 3);
			int query = url.indexOf('?', scheme + 3);
			int end = path < 0 ? query : (query < 0 ? path : Math.min(path, query));
			host = end < 0 ? url.substring(scheme + 3) : url.substring(scheme + 3, end);
			rest = end < 0 ? "/" : url.substring(end);
		}
		if (!rest.startsWith("/"))
		{
			rest = "/" + rest;
		}
		if (base.endsWith("/"))
		{
			base = base.substring(0, base.length() - 1);
		}
		return new String[] { base + rest, host };
	}

	/** The address a URL is fetched from: under the setting, the setting's server (else the URL itself). */
	public static String serverUrl(String url)
	{
		try
		{
			return localize(url)[0];
		}
		catch (IOException e)
		{
			return url;
		}
	}

	/** Percent-encodes, as UTF-8, the characters a request line cannot carry. */
	private static String escape(String url) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
			{
				for (byte b : String.valueOf(c).getBytes("UTF-8"))
				{
					sb.append('%').append(Integer.toHexString((b & 0xff) | 0x100).substring(1).toUpperCase());
				}
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
