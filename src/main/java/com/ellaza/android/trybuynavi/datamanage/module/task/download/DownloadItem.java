/*
 * Fetches a package's pending halves one HTTP request at a time: start announces the item, and
 * next picks the map half before the navi half, marks it 2 and requests the data root joined with
 * its url path. A good response is saved and next runs again, so the halves load back to back
 * until none is pending and onEnded reports success. A failed one marks that half 1 and ends the
 * item at once, and after cancel no callback fires.
 */
package com.ellaza.android.trybuynavi.datamanage.module.task.download;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseMapDataItem;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the halves of one package that are not loaded yet (map, then navi) from the data root
 * of the catalogue. Each file is saved to its temporary name first; a zip archive is unpacked
 * into the file's folder, anything else is renamed to the file's name. The item is then loaded
 * (state 4) with its full size.
 */
public class DownloadItem implements IDownItem {
	/**
	 * onChanged follows each saved half; onEnded closes a run, with completed true only once no
	 * half is pending.
	 */
	interface Callback {
		void onStarted(DownloadItem item);

		void onChanged(DownloadItem item);

		void onEnded(DownloadItem item, boolean completed);
	}

	private final BaseDataPackage mPackage;
	private final Context mContext;
	private Callback mCallback;
	private HttpHandler mHttp;
	private boolean mCompleted;
	private boolean mCancelled;

	DownloadItem(Context context, BaseDataPackage pkg) {
		mContext = context;
		mPackage = pkg;
	}

	@Override
	public BaseDataPackage getPackage() {
		return mPackage;
	}

	@Override
	public boolean isCompleted() {
		return mCompleted;
	}

	/**
	 * A half is pending when it is not at state 4, has a non-blank url path and has a file name;
	 * the manager uses the same test to skip packages with nothing to fetch.
	 */
	static boolean isPending(BaseMapDataItem item) {
		return item.getState() != 4 && item.getUrlPath() != null && !"".equals(item.getUrlPath().trim())
				&& item.getFileFullName() != null;
	}

	/** Marks what is still to fetch as waiting. */
	void setWaiting() {
		setPendingState(3);
	}

	/**
	 * Halves at 4 keep their state, so waiting or pausing never re-marks loaded data.
	 */
	void setPendingState(int state) {
		if (isPending(mPackage.getMapDataItem())) {
			mPackage.getMapDataItem().setState(state);
		}
		if (isPending(mPackage.getNaviDataItem())) {
			mPackage.getNaviDataItem().setState(state);
		}
	}

	void start(Callback callback) {
		mCallback = callback;
		mCallback.onStarted(this);
		next();
	}

	void cancel() {
		mCancelled = true;
		if (mHttp != null) {
			mHttp.cancel(true);
		}
	}

	private void next() {
		if (mCancelled) {
			return;
		}
		BaseMapDataItem item = null;
		String root = null;
		if (isPending(mPackage.getMapDataItem())) {
			item = mPackage.getMapDataItem();
			root = DataManager.getMapRootPath();
		} else if (isPending(mPackage.getNaviDataItem())) {
			item = mPackage.getNaviDataItem();
			root = DataManager.getNaviRootPath();
		}
		if (item == null) {
			mCompleted = true;
			mCallback.onEnded(this, true);
			return;
		}
		final BaseMapDataItem target = item;
		target.setState(2);
		mHttp = new MapHttpHandler(mContext);
		mHttp.setRequest((root == null ? "" : root) + target.getUrlPath(), HttpHandler.HttpRequestType.GET);
		mHttp.setCache(HttpHandler.CacheType.NOCACHE);
		mHttp.setGzip(false);
		mHttp.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String message, byte[] content) {
				// A response after cancel is dropped, so the half keeps the state the manager's
				// stop gave it and no callback follows.
				if (mCancelled) {
					return;
				}
				if (code == 200 && content != null && save(target, content)) {
					target.setState(4);
					target.setUpdate(false);
					mCallback.onChanged(DownloadItem.this);
					next();
				} else {
					target.setState(1);
					mCallback.onEnded(DownloadItem.this, false);
				}
			}
		});
		mHttp.execute();
	}

	private static boolean save(BaseMapDataItem item, byte[] content) {
		File file = new File(item.getFileFullName());
		File temp = new File(item.getFileFullTempName() != null ? item.getFileFullTempName() : item.getFileFullName() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			temp.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(content);
			} finally {
				out.close();
			}
			item.setLocalFileSize(content.length);
			// The bytes P, K, 3, 4 open a zip local file header. An archive is unpacked beside the
			// target and its temp copy deleted; anything else replaces the old file by renaming
			// the temp copy.
			if (content.length > 4 && content[0] == 'P' && content[1] == 'K' && content[2] == 3 && content[3] == 4) {
				unzip(content, file.getParentFile());
				temp.delete();
			} else {
				file.delete();
				if (!temp.renameTo(file)) {
					return false;
				}
			}
			// For an archive this holds only if it had an entry with the target's own name.
			if (!file.exists()) {
				return false;
			}
			// The catalogue size is preferred so the page's percentage reaches 100 even after a
			// smaller archive: fileSize 5,000,000 with a 2,000,000-byte zip stores 5,000,000.
			item.setLocalFileSize(item.getFileSize() > 0 ? item.getFileSize() : file.length());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void unzip(byte[] content, File dir) throws IOException {
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(content));
		String root = dir.getCanonicalPath() + File.separator;
		byte[] buf = new byte[8192];
		try {
		for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
			File out = new File(dir, e.getName());
			// Entries resolving outside the folder, such as ../x, are skipped; the trailing
			// separator stops a sibling folder whose name merely begins with the same text from
			// passing.
			if (!out.getCanonicalPath().startsWith(root)) {
				continue;
			}
			if (e.isDirectory()) {
				out.mkdirs();
				continue;
			}
			out.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(out);
			InputStream in = zin;
			try {
				for (int n; (n = in.read(buf)) > 0;) {
					fos.write(buf, 0, n);
				}
			} finally {
				fos.close();
			}
		}
		} finally {
			zin.close();
		}
	}
}
