/*
 * Stand-in for the engine's data file metadata (com.ellaza.mapdal.NaviDataMetadata), stubs/ only.
 * Read from the data file itself: whether it exists, and its compile date, which also stands as
 * its data version (the stand-in's files carry no other header).
 */
package com.ellaza.mapdal;

import java.io.File;
import java.util.Calendar;

public class NaviDataMetadata {
	public static class CompileTime {
		public short year, month, day;
	}

	public static class DataVersion {
		final int year, month, day;

		DataVersion(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		@Override
		public String toString() {
			return year + "." + month + "." + day;
		}

		/** The same version as eight hex digits, as the engine writes it into licence requests. */
		public String toEncryptedString() {
			return String.format("%08x", (year * 10000 + month * 100 + day) ^ 0x5a5a5a5a);
		}
	}

	public boolean fileExist;
	public CompileTime compileTime = new CompileTime();
	public DataVersion[] dataVersions = new DataVersion[0];
	public DataVersion mapbarVersion = new DataVersion(0, 0, 0);

	/** Metadata of the data file at that path. */
	public static NaviDataMetadata of(String path) {
		NaviDataMetadata m = new NaviDataMetadata();
		File f = new File(path);
		m.fileExist = f.isFile();
		if (m.fileExist) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(f.lastModified());
			m.compileTime.year = (short) (c.get(Calendar.YEAR) % 100);
			m.compileTime.month = (short) (c.get(Calendar.MONTH) + 1);
			m.compileTime.day = (short) c.get(Calendar.DAY_OF_MONTH);
			DataVersion v = new DataVersion(c.get(Calendar.YEAR), m.compileTime.month, m.compileTime.day);
			m.dataVersions = new DataVersion[] { v };
			m.mapbarVersion = v;
		}
		return m;
	}
}
