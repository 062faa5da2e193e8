/*
 * Static helpers for a navigation app: checking and cleaning phone-number strings, turning
 * seconds, metres, speeds and epoch times into display text, mapping a heading angle to one of 36
 * image slots, a letter-to-digit substitution backed by two mirrored lookup tables, MD5 hex
 * digests, and zipping, unzipping and reading files. Methods hold no state except the two tables
 * built once in the static block and the shared buffer size; none depends on another being called
 * first.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Utils
{
	private static final int BUFF_SIZE = 1048576; // 1M Byte
	/**
	 * Letter-to-digit table read by getLocationNum; decryptionKey below holds the same ten pairs
	 * reversed, so the two methods undo each other for strings made only of these letters.
	 */
	private static Hashtable<String,String> locationKey = new Hashtable<String, String>();;
	private static Hashtable<String,String> decryptionKey = new Hashtable<String, String>();;
	
	static {
		
		locationKey.put("a", "0");
		locationKey.put("b", "1");
		locationKey.put("e", "2");
		locationKey.put("f", "3");
		locationKey.put("n", "4");
		locationKey.put("m", "5");
		locationKey.put("k", "6");
		locationKey.put("l", "7");
		locationKey.put("g", "8");
		locationKey.put("h", "9");

		decryptionKey.put("0", "a");
		decryptionKey.put("1", "b");
		decryptionKey.put("2", "e");
		decryptionKey.put("3", "f");
		decryptionKey.put("4", "n");
		decryptionKey.put("5", "m");
		decryptionKey.put("6", "k");
		decryptionKey.put("7", "l");
		decryptionKey.put("8", "g");
		decryptionKey.put("9", "h");
		}
	
	/**
	 * Keeps only digits and '+' from the trimmed input, so "(010) 12-3" gives "01012"; null or
	 * blank gives null, while input with no digits gives an empty string.
	 */
	static public String availPhoneNum(String phoneNum)
	{
		if(phoneNum == null || "".equals(phoneNum.trim()))
		{
			return null;	
		}
		
		String s = phoneNum.toLowerCase().trim();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if ("0123456789+".indexOf(ch) != -1)
				sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * 检查号码是否合法：长度在4到16之间，且只含数字、','或'+'
	 */
	static public boolean availMulPhoneNum(String phoneNum)
	{
		// Length limits apply to the trimmed text; commas count toward the 16, so several numbers
		// joined by commas must fit together.
		if (phoneNum == null || "".equals(phoneNum.trim())
				|| phoneNum.trim().length() > 16
				|| phoneNum.trim().length() < 4)
		{
			return false;
		}
		String s = phoneNum.toLowerCase().trim();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if ("0123456789,+".indexOf(ch) == -1)
				return false;
		}
		return true;
	}

	/**
	 * Same character rule as availMulPhoneNum but with no length bounds; only null or blank input
	 * fails early.
	 */
	static public boolean availWholePhoneNum(String phoneNum)
	{
		if (phoneNum == null || "".equals(phoneNum.trim()))
		{
			return false;
		}

		String s = phoneNum.toLowerCase().trim();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if ("0123456789,+".indexOf(ch) == -1)
			{
				return false;
			}
		}

		return true;
	}

	static public int formatAllPage(int allNum)
	{
		// Pages hold 100 items: 0 gives 0, 100 gives 1, 101 gives 2; dividing by 100.0 keeps the
		// fraction so ceil can round up.
		int allPage = (int) Math.ceil(allNum / 100.0);

		return allPage;
	}

	/**
	 * 判断字符串是否可用，如果为可用字符串则返回原字符串，否则返回空字符串
	 * 
	 * @param str
	 * @return
	 */
	static public String formatStr(String str)
	{
		// The literal text "null" is treated the same as a null reference and becomes an empty
		// string.
		return (str == null || String.valueOf("null").equals(str)) ? "" : str;
	}
	/**
	 * 检查字符串是否可用
	 * 
	 * @param str
	 * @return
	 */
	static public boolean isStrAvail(String str)
	{
		return str != null && !"".equals(str.trim());
	}

	static public String formatTimeCN(int sec, Context context)
	{
		String hour = context.getString(R.string.utils_hour);
		String minute = context.getString(R.string.utils_minute);
		String second = context.getString(R.string.utils_second);
		String day = context.getString(R.string.utils_day);

		// The sign is dropped, so -90 and 90 format alike.
		sec = Math.abs(sec);
		StringBuffer retutnVal = new StringBuffer();

		int h = sec / 3600;
		if (h == 0)
			retutnVal.append("" + 0 + hour);
		if (h > 0)
		{
			// Hours of a day or more are split into days plus leftover hours: 90061 s gives h=25,
			// so 1 day 1 hour, then 1 minute 1 second, with unit words taken from string
			// resources.
			if (h / 24 > 0)
				retutnVal.append((h / 24) + day + h % 24 + hour);
			else
				retutnVal.append(h % 24 + hour);
		}
		int m = (sec % 3600) / 60;
		retutnVal.append(m + minute);
		int s = (sec % 3600) % 60;
		retutnVal.append(s + second);

		return retutnVal.toString();
	}

	static public String formatTime(int sec)
	{
		sec = Math.abs(sec);
		StringBuffer ret = new StringBuffer();
		// Hours are not folded into days and are padded only to two digits, so 3725 s gives
		// "01:02:05" and 360000 s gives "100:00:00".
		int h = sec / 3600;
		if (h == 0)
			ret.append("00:");
		if (h > 0)
			ret.append(Utils.formatTime1(h) + ":");
		int m = (sec % 3600) / 60;
		ret.append(Utils.formatTime1(m) + ":");
		int s = (sec % 3600) % 60;
		ret.append(Utils.formatTime1(s));
		return ret.toString();
	}

	/**
	 * 若传入整数小于10，补“0”返回；否则返回原整数型字符串
	 * <dt><b>Explain:</b></dt>
	 * <dd>该方法是格式化时间中要用， 将不小于0的整型格式化为小于100的字符串(00~99)<br>
	 * 
	 * @param num
	 * @return
	 */
	static public String formatTime1(int num)
	{
		return num < 10 ? "0" + num : num + "";
	}

	static public String formatKM(int meter)
	{
		if (meter < 1000)
		{
			return meter + "m";
		} else
		{
			// Works in tenths of a kilometre so one decimal survives rounding: 1234 m gives 12.34,
			// rounded to 12, shown as "1.2km"; 2000 m gives 20, which divides evenly, so "2km" has
			// no ".0".
			double km = meter * 10.0 / 1000;
			int iResult = (int) Math.round(km);
			if (iResult % 10 == 0)
			{
				return (iResult / 10 + "km");
			} else
			{
				return (iResult / 10.0 + "km");
			}
		}
	}

	/**
	 * 将速度格式化成例如12km/h
	 * 
	 * @param meter
	 * @return
	 */
	static public String formatKMH(float meter)
	{
		// Metres per second times 3.6, rounded: 3.4 gives 12.24, shown as "12km/h".
		int iKMH = Math.round(3600 * meter / 1000);
		return iKMH + "km/h";
	}

	/**
	 * 将速度格式化成例如12km/h
	 * 
	 * @param meterSec
	 * @return
	 */
	static public String formatSpeed(int meterSec)
	{
		// 速度四舍五入
		int iKMH = (int) Math.round((meterSec * 3600.0 / 1000.0));

		return iKMH + "km/h";
		
	}
	
	public static Calendar formatDateDefault(long time){
		TimeZone t = TimeZone.getDefault();//获取当前系统所在时区 
		Calendar c = Calendar.getInstance(t);
		Date date = new Date(time);
		c.setTime(date);
		
		return c;
	}

	static public Calendar formatDate(long time)
	{
		// 时区
		TimeZone t = TimeZone.getTimeZone("UTC");

		// Same as formatDateDefault except fields are read in UTC, so hour and date can differ
		// from the device's local values for the same instant.
		Calendar c = Calendar.getInstance(t);
		Date date = new Date(time);
		c.setTime(date);
		return c;
	}

	public static String getDate(long date, Context context)
	{
		StringBuffer str = new StringBuffer();
		Calendar cal = Utils.formatDateDefault(date);
		str.append(cal.get(Calendar.YEAR));
		str.append("-");
		// Calendar中的月份是0-11
		str.append((cal.get(Calendar.MONTH) + 1));
		str.append("-");
		str.append(cal.get(Calendar.DATE));
		str.append("  ");
		String[] day = context.getResources().getStringArray(
				R.array.day_of_week);
		// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 indexes a seven-entry
		// array starting at Sunday.
		str.append(day[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		return str.toString();
	}

	public static String getTime(long date)
	{
		StringBuffer str = new StringBuffer();
		Calendar cal = Utils.formatDateDefault(date);
		int nHour = cal.get(Calendar.HOUR_OF_DAY);
		if (nHour < 10)
		{
			str.append("0").append(nHour);
		} else
		{
			str.append(nHour);
		}
		str.append(":");
		nHour = cal.get(Calendar.MINUTE);
		if (nHour < 10)
		{
			str.append("0").append(nHour);
		} else
		{
			str.append(nHour);
		}
		return str.toString();
	}
	
	public static int getLocationNum(String str){
		StringBuffer info = new StringBuffer();

		for (int i = 0; i < str.length(); i++)
		{
			info.append(locationKey.get(String.valueOf(str.charAt(i))));
		}
		
		// Each character is looked up in locationKey, so "bae" gives "102" and then 102; a
		// character not in the table makes the lookup null, appended as the text "null", which
		// parseInt rejects with NumberFormatException.
		return Integer.parseInt(info.toString());
	}
	
	public static String getEncryptNum(int num){
		StringBuffer info = new StringBuffer();
		
		// Negative numbers keep their '-' sign, which has no table entry and is appended as
		// "null".
		String str = String.valueOf(num);
		for (int i = 0; i < str.length(); i++)
		{
			info.append(decryptionKey.get(String.valueOf(str.charAt(i))));
		}
		return info.toString();
		
	}

	public static int angle2ImageID2(int angle)
	{
		int tmpOri = angle;

		if (tmpOri < 0)
		{
			// Only one 360 is added or subtracted, so the result lies in 0..359 only for inputs
			// within one turn of that range.
			tmpOri = tmpOri + 360;
		}

		if (tmpOri >= 360)
		{
			tmpOri = tmpOri - 360;
		}

		int nRe = (int) Math.round(tmpOri / 10.0);

		// Angles from 355 to 359 round to 36, folded back to slot 0 so slots run 0..35.
		if (nRe == 36)
		{
			nRe = 0;
		}

		return nRe;
	}

	public static int angle2ImageID1(int angle)
	{
		// Offsets the angle by +90 before binning, unlike angle2ImageID2 which bins it unchanged;
		// 0 gives slot 9.
		int tmpOri = 90 + angle;

		if (tmpOri < 0)
		{
			tmpOri = tmpOri + 360;
		}

		if (tmpOri >= 360)
		{
			tmpOri = tmpOri - 360;
		}

		int nRe = (int) Math.round(tmpOri / 10.0);

		if (nRe == 36)
		{
			nRe = 0;
		}

		return nRe;
	}

	public static int angle2ImageID(int angle)
	{
		// Reverses direction and offsets by 90: angle 100 gives -10, wrapped to 350, slot 35;
		// angle 0 gives slot 9.
		int tmpOri = 90 - angle;

		if (tmpOri < 0)
		{
			tmpOri = tmpOri + 360;
		}

		if (tmpOri >= 360)
		{
			tmpOri = tmpOri - 360;
		}

		int nRe = (int) Math.round(tmpOri / 10.0);

		if (nRe == 36)
		{
			nRe = 0;
		}

		return nRe;
	}

	public static String getMD5(byte[] source)
	{
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
			// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符
			// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++)
			{ // 从第一个字节开始，对 MD5 的每一个字节
				// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// A negative byte is sign-extended to int before the shift, so the mask keeps just
				// the high nibble: 0xA3 becomes 0x0FFFFFFA after >>> 4, masked to 0xA.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Stays null if the digest could not be made, since the exception is only printed.
		return s;
	}

	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException
	{
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));
		for (File resFile : resFileList)
		{
			// Each item starts at the archive root; directories keep their own name as the first
			// path part.
			zipFile(resFile, zipout, "");
		}
		zipout.close();

	}
	
	public static void zipFiles(Collection<File> resFileList, File zipFile, String comment) throws IOException
	{
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));
		for (File resFile : resFileList)
		{
			zipFile(resFile, zipout, "");
		}
		// The comment is set before close, which is when the archive's central directory carrying
		// it is written.
		zipout.setComment(comment);
		zipout.close();

	}

	/**
	 * 将指定ZIP文件解压缩
	 * @param zipFile 指定的ZIP文件
	 * @param folderPath 存放文件的文件夹
	 * @throws IOException
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException
	{
		ZipFile zf = new ZipFile(zipFile);
		// The trailing separator makes the prefix check match whole folder names, so a sibling
		// such as "out2" does not pass for "out".
		String folderCanonical = new File(folderPath).getCanonicalPath() + File.separator;
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();)  
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			String outPath = folderPath + File.separator + entry.getName();
			// 跳过会写到目标文件夹之外的条目
			if (!new File(outPath).getCanonicalPath().startsWith(folderCanonical))
			{
				continue;
			}
			new File(outPath).getParentFile().mkdirs();
			InputStream in = zf.getInputStream(entry);
			OutputStream out = new FileOutputStream(outPath);
			byte[] buffer = new byte[BUFF_SIZE];
			int realLength; 
			  
			while ((realLength = in.read(buffer)) > 0)  
			{
				out.write(buffer, 0, realLength);
			}  
			in.close();
			out.close();
		}
		zf.close();

	}

	private static void zipFile(File resFile, ZipOutputStream zipout,
			String rootpath) throws IOException
	{
		String rp = rootpath;
		// An empty root adds no separator, so top-level entries are named by the file name alone;
		// deeper entries join parts with the platform separator.
		rp = (rp.trim().length() == 0) ? rp : rp + File.separator;
		rp = rp + resFile.getName();
		if (resFile.isDirectory())
		{
			File[] fileList = resFile.listFiles();
			// Directories get no entry of their own, so an empty folder leaves nothing in the
			// archive.
			for (File file : fileList)
			{
				zipFile(file, zipout,rp);
			}
		} else
		{
			byte[] buffer = new byte[BUFF_SIZE];
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(resFile), BUFF_SIZE);
			// Each entry must be opened before its bytes are written and closed before the next
			// one starts.
			zipout.putNextEntry(new ZipEntry(rp));
			int realLength;
			while ((realLength = in.read(buffer)) != -1)
			{
				zipout.write(buffer, 0, realLength);
			}
			in.close();
			zipout.flush();
			zipout.closeEntry();
		}
	}
	
	/**
	 * 读取文本文件，各行拼接后返回；读取失败时返回null
	 * @param txtfile
	 * @return
	 */
	public static String getStringFromTXTFile(File txtfile)
	{
		String line = null;
		String result = null;
		BufferedReader reader = null;
		StringBuffer str = new StringBuffer();
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(txtfile)));
			while((line = reader.readLine()) != null)
			{
				// Line breaks are dropped, so "a\nb" gives "ab"; an empty file gives an empty
				// string rather than null, and bytes are decoded with the platform default
				// charset.
				str.append(line);
			}
			result = str.toString();
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(reader != null){
				try
				{
					reader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		return result;
	}
	
	public static String getWeekStr(int date, Context context){
		String[] day = context.getResources().getStringArray(
				R.array.day_of_week);
		// The index is used as given, so it is 0-based with 0 for the first array entry, unlike
		// getDate which subtracts 1 from a Calendar value.
		return day[date];
	}
	
}
