/*
 * Static helpers for text handling: number parsing with a 0 fallback, trimming of half-width and
 * full-width spaces, emptiness and Chinese-character checks, phone and regex matching, HTML
 * stripping, shortening time strings, and percent-encoding text for URLs and the JS bridge. trim
 * depends on isNull, and isChinese and isContainCHZN depend on trim, so changing what isNull
 * accepts changes the results of all three. None of the methods keep state.
 */
package com.ellaza.android.trybuynavi.download;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/**
	 * 日期转换成字符串
	 * @param dateFormat
	 * @param date
	 * @return str
	 */
	public static String format(String dateFormat, Date date){
		// A new SimpleDateFormat is built on every call because that class is not thread-safe. An
		// invalid pattern throws IllegalArgumentException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}
	
	public static double str2Double(String str) {
		double num = 0;
		try {
			// null and "" give 0 without an exception. Text such as "abc" is caught below and also
			// gives 0, so a caller can't tell a failed parse from a real zero.
			if (str!=null &&!"".equals(str)) {
				num = Double.parseDouble(str);
			}
		} catch (Exception e) {
			num = 0;
			e.printStackTrace();
		}
		return num;
	}
	
	public static int str2Int(String str) {
		int num = 0;
		try {
			if (str!=null &&"".equals(str)==false) {
				// Same rules as str2Double. "12" gives 12, while "1.5" or a value outside the int
				// range throws here and ends as 0.
				num = Integer.parseInt(str);
			}
		} catch (Exception e) {
			num = 0;
			e.printStackTrace();
		}
		return num;
	}
	
	
	public static String splitAndFilterString(String input) {
		if (input == null || input.trim().equals("")) {
			return "";
		}
		// 去掉所有html元素,
		String str = input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll(
				"<[^>]*>", "").replaceAll("[(/>)<]", "");
		// The three passes run in order: entities such as &amp; first, then whole tags, then any
		// stray ( / > ) < left behind. For example, "<b>a&amp;b</b>" becomes "ab".
		return str;
	}
	
	/** 
	 * 是否全部为中文（每个字符都是多字节字符）
	 * @param source
	 * @return
	 */
	public static boolean isChinese(String source) {    
		if(source==null) throw new NullPointerException("source");
		if("".equals(trim(source)))return false;
	  	char[] temp = source.toCharArray();    
		for (char t : temp) {          
			String s = String.valueOf(t);         
			// getBytes uses the platform default charset, so the result depends on it. Every char
			// must take at least two bytes, so any ASCII char makes the result false.
			if(s.getBytes().length < 2){
				return false;
			}      
	    }    
		return true;  
	} 
	
	
	/** 
	 * 去除前后空格，包含全角
	 * @param str
	 * @return
	 */
	public static String trim(String str){
		
		// Strips ' ' and the full-width space U+3000 from both ends. null, "" and the text "null"
		// all return null rather than a string.
		if(!isNull(str)){
			int spaceLength=str.length();
	    	boolean S_space=true,E_space=true;
	    	for(int i=1;i<=spaceLength;i++){
	    		if(S_space && str.length()>0){	    			
	    			char start=str.charAt(0);
	    			if(start ==' ' || start =='　'){
	    				str=str.substring(1, str.length());	    				
	    			}else {
	    				S_space=false;
					}
	    		}
	    		// Requiring length > 1 keeps the end check from emptying a string. A single
	    		// remaining space is left to the start check on the next pass.
	    		if(E_space && str.length()>1){
	    			
	    			char end=str.charAt(str.length()-1);
	    			if(end ==' ' || end=='　'){
	    				str=str.substring(0, str.length()-1);
	    			}else{
	    				E_space=false;
					}
	    		}
	    		if(S_space==false && E_space==false){
	    			break;
	    		}
	    	}	    	
		}else{
			str=null;
		}
		return str;
	}
	
	/**
	 * 判断是否存放不为 null，不等于空，不等于"null"
	 * 
	 * @param inputStr
	 *            待判断的字符串.
	 * 
	 * @return true 格式不符/ false 字符串符合要求
	 */
	public static boolean isNull(Object inputStr) {
		// The text "null" counts as empty, like a real null. The parameter is an Object, but only
		// a String can equal "" or "null", so for example an Integer returns false.
		if ( (inputStr == null) || ("".equals(inputStr))
				|| ("null".equals(inputStr))) {

			return true;
		}

		return false;

	}
	
	/**
	 * 根据字符串和正则表达式判断字符串是否合法
	 * @param reg
	 * @param string
	 * @return
	 */
	public static boolean checkMatcher(String reg,String string){
		boolean result = false;
		// matches() needs the whole string to fit the pattern, not just part of it. The pattern is
		// compiled again on every call.
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(string);
		result = m.matches();
		return result;
	}

	/**
	 * 对一些特殊字符格式化
	 * 
	 * @param text
	 *            String
	 * @return 格式化后的数据
	 */
	public static String encodeUTF8(String text) {
		String ret = text;

		try {
			if (ret == null) {
				ret = "";
			} else {

				// The text is encoded twice: "a b" becomes "a+b", then "a%2Bb", so the receiver
				// must decode twice. An exception leaves ret at its last assigned value.
				ret = URLEncoder.encode(text, "UTF-8");
				ret = URLEncoder.encode(ret, "UTF-8");

			}
		} catch (Exception ex) {
		}

		return ret;
	}
	
	
	
	/**
	 * 将null转换为空字符串
	 * 
	 * @param text
	 *            String
	 * @return 转换后的数据
	 */
	public static String nullToEmptyString(String text) {
		String ret = text;

		if (text == null || "".equals(text)) {
			ret = "";
		}

		return ret;
	}
	
	/**
	 * 验证手机号码格式是否合法！
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		// Accepts either 1 followed by exactly ten digits, or 7–8 digits with an optional +country
		// code of 2–4 digits, optional area digits in optional parentheses and an optional dash.
		// The whole string must match.
		String expression = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 去掉"0小时"、"0分"，并保留到分
	 * @param time
	 * @return
	 */
	public static String formatTime(String time) {
		String timeStr="";
		if (StringUtil.isNull(time)||StringUtil.isNull(time)) {
			return timeStr;
		}
		// The lookbehind drops only a 0 that has no digit before it, so "10小时" stays. Then
		// everything after the first 分 is cut: "0小时5分30秒" gives "5分".
		timeStr=time.replaceAll("(?<![0-9])0小时", "").replaceAll("(?<![0-9])0分", "");
		if (timeStr.indexOf("分") < 0) {
			return timeStr;
		}
		return timeStr.substring(0, timeStr.indexOf("分")+1);
	}
	
	/**
	 * 在注册功能中对一些特殊字符格式化
	 * 
	 * @param src
	 *            String
	 * @return 格式化后的数据
	 */
	public static String encodeUTF8ForRegister(String src){
		
		if (src==null || src=="") {
			return "";
		}
		StringBuffer escaped = new StringBuffer(src.length() * 9);
		try {
			for (int i = 0; i < src.length(); i++) {
				char ch = src.charAt(i);
				// Chars above 255, space and '%' become %XX for each UTF-8 byte; all other Latin-1
				// chars pass through unchanged. Example: "a b%" becomes "a%20b%25".
				if (ch > 255 || ch == 0x20 || ch == 0x25) {
					byte b[] = String.valueOf(ch).getBytes("utf-8"); 
					for (int j = 0; j < b.length; j ++) {
					escaped.append('%').append(Integer.toHexString(b[j]&0xff).toUpperCase());
					}
				} else {
					escaped.append(ch);
				}
				}
			return escaped.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 判断字符串中是否含有中文
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isContainCHZN(String str) {
		if(str==null) throw new NullPointerException("str");
		if("".equals(trim(str)))return false;
		// The CJK Unified Ideographs range. Each char is matched alone, and the first hit returns
		// true.
		String regEx = "[\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		int len=str.length();
		for(int i=0;i<len ;i++){
			Matcher m = p.matcher(String.valueOf(str.charAt(i)));
			if(m.matches()){
				return true;
			}
		}
		return false;
	}
	/**
	 * @param cuttedStr
	 * @param lastPosStr
	 * @return 根据规定好的lastPosStr字符串 截取lastPosStr内容
	 */
	public static String cutStringByLast(String cuttedStr,String lastPosStr) {
		if (StringUtil.isNull(cuttedStr)) {
			return "";
		}
		if (cuttedStr.lastIndexOf(lastPosStr)<0) {
			return cuttedStr;
		}
		// Cuts at the last occurrence of the marker: ("a.b.c", ".") gives "a.b". If the marker is
		// absent, the input is returned unchanged.
		return cuttedStr.substring(0, cuttedStr.lastIndexOf(lastPosStr));
	}
	/**
	 * 针对js调native 中传输字符串的方式进行过滤。导致js丢失间接使用
	 * @param c
	 * @return
	 */
	public static String characterFilter(String c){
	    // c must not be null. '%' is escaped first so the percent signs added by later
	    // replacements aren't escaped again: "a+b" gives "a%2Bb", not "a%252Bb". Note that '*'
	    // becomes lowercase "%2a".
	    if(c.indexOf("%") != -1) {
	    	c = c.replaceAll("%", "%25");
	    }
	    if(c.indexOf("+") != -1) {
	    	c = c.replaceAll("\\+", "%2B");
	    }
	    if(c.indexOf("/") != -1) {
	    	c = c.replaceAll("/", "%2F");
	    }
	    if(c.indexOf("?") != -1) {
	    	c = c.replaceAll("\\?", "%3F");
	    }
	    if(c.indexOf("#") != -1) {
	    	c = c.replaceAll("#", "%23");
	    }
	    if(c.indexOf("&") != -1) {
	    	c = c.replaceAll("&", "%26");
	    }
	    if(c.indexOf("=") != -1) {
	    	c = c.replaceAll("=", "%3D");
	    }
	    if(c.indexOf("*") != -1) {
	    	c = c.replaceAll("\\*", "%2a");
	    }
	    return c;
	}
}
