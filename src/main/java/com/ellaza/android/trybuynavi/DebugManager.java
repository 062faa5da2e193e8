/*
 * Appends debug lines to a text file named by timestamp under Configs.MAPBAR_DATA_PATH plus
 * debugData. Lines are written only when NaviSwitch.bDebugManager is set and the joined text
 * starts with "[w]".
 */
package com.ellaza.android.trybuynavi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DebugManager {
	private static String debugFile;
	private static OutputStream os ;
	public static void println(String tag,String word) {
		if(NaviSwitch.bDebugManager) {
			// tag and word are joined, so the "[w]" marker must start the tag, or the word when
			// the tag is empty.
			writeDebug(tag + word);
		}
	}
	
	public static void close() {
		if(os != null) {
			try {
				os.close();
				// debugFile stays set after closing, so later lines find os null and are dropped
				// instead of opening a new file.
				os = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void writeDebug(String word) {
		if(word.startsWith("[w]")) {
			// The file is created once per process, on the first "[w]" line, and named by the
			// current time in milliseconds.
			if(debugFile == null) {
				File fl = new File(Configs.MAPBAR_DATA_PATH + "debugData");
				if(!fl.exists() || !fl.isDirectory()) {
					fl.mkdir();
				}
				debugFile = Configs.MAPBAR_DATA_PATH + "debugData" + "/" + System.currentTimeMillis() + ".txt";
				File flDebug = new File(debugFile);
				try {
					flDebug.createNewFile();
					os = new FileOutputStream(flDebug);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// os is null if creating the file failed, in which case the line is dropped.
			if(os != null) {
				String s = word + "\n";
				
				try {
					os.write(s.getBytes());
					os.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 	
		}
	}
}
