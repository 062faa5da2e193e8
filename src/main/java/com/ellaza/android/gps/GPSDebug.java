/*
 * Records GPS fixes as comma-separated lines in a timestamped text file and replays a recorded
 * file to a listener on a background thread. Recording is static: writeGPSdata(Location) turns a
 * fix into one line, writeGPSdata(String) opens the output file on first use and appends, and
 * close() releases it. Replay goes through the singleton: getInstance supplies the file and
 * listener, init loads every line and starts run, destroy stops the loop, and restart resumes from
 * the current position without reloading. The writer and createLocation share a line layout: lat,
 * lon, hasAlt, alt, hasSpeed, speed, hasBearing, bearing, hasAccuracy, accuracy, time, satellite
 * count, then four ints per satellite.
 */
package com.ellaza.android.gps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class GPSDebug implements Runnable {
	
	/** 输出GPS数据，用于分析 */
	private static OutputStream osGPS;
	public static String naviFile;

	/**
	 * Set to true when the first output file is opened; destroy clears it.
	 */
	public static boolean isWriteGpsData = false;
	private static String dataPath = SdcardExtendUtil.getSdcardMapbarPath() + "strgpsdata";
	private static GPSDebug mGPSDebug = null;
	private static LocationHandlerListener mListener;

	private Vector<String> vGpsData;
	private Location mLocation;

	private int totalCount, runNum = 0;
	/**
	 * True while the replay loop should keep going; volatile so that destroy on another thread
	 * stops run.
	 */
	private volatile boolean bEndRun = false;
	private int beginNum = 5;
	private boolean bBeginRead = false;

	private int leaveNum = 0;
	private String mFile;

	/**
	 * Only the first getInstance call reaches here, so the file is fixed for the singleton's
	 * lifetime.
	 */
	private GPSDebug(LocationHandlerListener listener, String file) {
		mListener = listener;
		mFile = file;
		
	}

	/**
	 * Later calls ignore file and only replace the shared listener.
	 */
	public static GPSDebug getInstance(LocationHandlerListener listener, String file) {
		if (mGPSDebug == null) {
			mGPSDebug = new GPSDebug(listener, file);
		}
		mListener = null;
		mListener = listener;
		return mGPSDebug;
	}
	
	public static GPSDebug getInstance(){
		return mGPSDebug;
	}

	/**
	 * Needs vGpsData loaded by init first. The center point is taken as x = lon and y = lat in
	 * 1e-5 degree units, e.g. 39.9 degrees becomes 3990000. The nearest fix is only printed, not
	 * returned.
	 */
	public void getNearestPoint(Context context, Point ctrPt) {
		if (vGpsData == null) {
			return;
		}
		if (vGpsData.size() == 0) {
			return;
		}
		Location nearestLoc = null;
		int minDis = -1;
		for (String strLine : vGpsData) {
			Location loc = createLocation(strLine);
			if (loc == null) {
				continue;
			}
			int lat = (int) Math.round(loc.getLatitude() * 100000.0);
			int lon = (int) Math
					.round(loc.getLongitude() * 100000.0);
			int dis = MapbarJNI.getInstance(context).distance(ctrPt.x, ctrPt.y,
					lon, lat);
			// minDis of -1 marks "no candidate yet", so the first parseable line always wins the
			// first comparison.
			if (minDis == -1 || dis < minDis) {
				minDis = dis;
				nearestLoc = loc;
			}
		}
		if (nearestLoc == null) {
			return;
		}
		System.out.println("minDis="+minDis+" nearestLoc="+nearestLoc.getLatitude()+","+nearestLoc.getLongitude());
	}

	/**
	 * Loads the file before starting the thread, so run sees the final totalCount.
	 */
	public void init() {
		if (!bEndRun) {
			bEndRun = true;
			readGPSdata();
			new Thread(this).start();
		}
	}

	public void restart() {
		if (!bEndRun) {
			bEndRun = true;
			new Thread(this).start();
		}
	}

	public void setListener(LocationHandlerListener listener) {
		mListener = listener;
	}

	public void destroy() {
		isWriteGpsData = false;
		bEndRun = false;
	}

	/**
	 * The first beginNum passes only count up, with no sleep. Then runNum is reset to 0 and lines
	 * are delivered in order until totalCount, after which the loop ends itself.
	 */
	public void run() {
		while (bEndRun) {
			try {
				if (bBeginRead) {
					if (runNum < totalCount) {
						// Index 0 and every multiple of 300 take 20 idle passes and then advance
						// without delivering that line.
						if (runNum % 300 == 0) {
							leaveNum++;
							if (leaveNum == 20) {
								leaveNum = 0;
								runNum++;
							}
							continue;
						}

						if (runNum > 0) {
							String[] prevFields = vGpsData
									.elementAt(runNum - 1).split(",");
							String[] currFields = vGpsData.elementAt(runNum)
									.split(",");
							// The 500 ms pause applies only when both this line and the previous
							// one have at least 12 fields; otherwise the line is delivered at
							// once.
							if (prevFields.length > 11
									&& currFields.length > 11) {
								int interval = 0;
								try {
									interval = (int) (Long.parseLong(currFields[10]) - Long
											.parseLong(prevFields[10]));
								} catch (NumberFormatException e) {
								}
								int time = 500;
								long sleepMillis = time;
								try {
									Thread.sleep(sleepMillis);
								} catch (Exception e) {
								}
							}
						}

						String strLine = vGpsData.elementAt(runNum);
						// A malformed line gives a null Location, and it is still passed to the
						// listener.
						mLocation = createLocation(strLine);
						if (mListener != null) {
							mListener.onLocationChanged(mLocation, false);
						}
						runNum++;
					} else {
						bEndRun = false;
					}
				} else {
					runNum++;
					if (runNum == beginNum) {
						bBeginRead = true;
						runNum = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * osGPS is cleared only if close succeeds, so the next write opens a fresh file.
	 */
	public static void close() {
		if (osGPS != null) {
			try {
				osGPS.close();
				osGPS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeGPSdata(Location loc) {
		// A null fix, or an exception during formatting, still writes the (possibly empty or
		// partial) line.
		StringBuffer sb = new StringBuffer();
		if (loc != null) {
			try {
				sb.append(loc.getLatitude())
						.append(",")
						.append(loc.getLongitude())
						.append(",")
						.append(loc.hasAltitude())
						.append(",")
						.append(loc.getAltitude())
						.append(",")
						.append(loc.hasSpeed())
						.append(",")
						.append(loc.getSpeed())
						.append(",")
						.append(loc.hasBearing())
						.append(",")
						.append(loc.getBearing())
						.append(",")
						.append(loc.hasAccuracy())
						.append(",")
						.append(loc.getAccuracy())
						.append(",")
						.append(loc.getTime())
						.append(",");
				Bundle extras = loc.getExtras();
				if (extras != null) {
					// Bundle.getInt gives 0 when the key is absent. For a count of 2, the line
					// ends with 2 followed by eight satellite ints.
					int num = extras.getInt("NumSatellite");
					sb.append(num);
					if (num != 0) {
						for (int i = 0; i < num; i++) {
							sb.append("," + extras.getInt("SatelliteID" + i));
							sb.append(","
									+ extras.getInt("SignalStrength" + i));
							sb.append("," + extras.getInt("Azimuth" + i));
							sb.append(","
									+ extras.getInt("ElevationAngle" + i));
						}
					}
				} else {
					// Keeps the count field present, so createLocation always finds at least 12
					// fields.
					sb.append(0);
				}
			} catch (Exception e) {
			}
		}
		writeGPSdata(sb.toString());
	}

	public static void writeGPSdata(String text) {
		if (osGPS == null) {
			isWriteGpsData = true;
			File dataDir = new File(dataPath);
			if (!dataDir.exists() || !dataDir.isDirectory()) {
				// mkdir creates only the last directory level; if it fails, createNewFile throws
				// and osGPS stays null.
				dataDir.mkdir();
			}
			long tmpFile = System.currentTimeMillis();
			// Each recording session gets "<millis>.txt". naviFile only records the name
			// "<millis>nav.txt"; that file is not created here.
			String dataFile = dataPath + "/" + tmpFile + ".txt";
			naviFile = dataPath + "/" + tmpFile + "nav.txt";
			File debugFile = new File(dataFile);
			try {
				debugFile.createNewFile();
				osGPS = new FileOutputStream(debugFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (osGPS != null) {
			try {
				// String.valueOf turns a null text into the literal "null". Flushing each line
				// keeps the file current if the process dies.
				byte[] buffer = new StringBuilder(String.valueOf(text)).append("\n").toString()
						.getBytes();
				osGPS.write(buffer);
				osGPS.flush();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The has* flags at fields 2, 4, 6 and 8 are ignored. Satellite i reads fields 4i+12 to 4i+15,
	 * so satellite 1 uses fields 16–19. Missing or unparseable fields make the method return null.
	 */
	private Location createLocation(String strLine) {
		try {
			String[] tmpArr = strLine.split(",");
			if (tmpArr == null || tmpArr.length <= 11) {
				return null;
			}
			Location mLocation = new Location("agps"); // 人肉定位
			mLocation.setLatitude(Double.parseDouble(tmpArr[0]));
			mLocation.setLongitude(Double.parseDouble(tmpArr[1]));
			mLocation.setAltitude(Double.parseDouble(tmpArr[3]));
			mLocation.setSpeed(Float.parseFloat(tmpArr[5]));
			mLocation.setBearing(Float.parseFloat(tmpArr[7]));
			mLocation.setAccuracy(Float.parseFloat(tmpArr[9]));
			mLocation.setTime(Long.parseLong(tmpArr[10]));
			Bundle bundle = null;
			int num = Integer.parseInt(tmpArr[11]);
			// With a count of 0, the extras Bundle stays null.
			if (num > 0) {
				bundle = new Bundle();
				bundle.putInt("NumSatellite", num);
				for (int i = 0; i < num; i++) {
					bundle.putInt("SatelliteID" + i,
							Integer.parseInt(tmpArr[i * 4 + 12]));
					bundle.putInt("SignalStrength" + i,
							Integer.parseInt(tmpArr[i * 4 + 12 + 1]));
					bundle.putInt("Azimuth" + i,
							Integer.parseInt(tmpArr[i * 4 + 12 + 2]));
					bundle.putInt("ElevationAngle" + i,
							Integer.parseInt(tmpArr[i * 4 + 12 + 3]));
				}
			}
			mLocation.setExtras(bundle);
			return mLocation;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On a read error the vector keeps whatever lines were read, and totalCount keeps its previous
	 * value (0 at first).
	 */
	private void readGPSdata() {
		try {
			vGpsData = new Vector<String>();
			BufferedReader br = new BufferedReader(new FileReader(new File(
					dataPath + "/" + mFile)));
			String strLine = br.readLine();
			while (strLine != null) {
				vGpsData.addElement(strLine);
				strLine = br.readLine();
			}
			br.close();
			totalCount = vGpsData.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
