/*
 * Appends a Bundle to a StringBuilder as {key:value,...}, recursing into nested Bundles and
 * appending other values in their string form. A null Bundle appends nothing.
 */
package com.ellaza.android.base.util;

import android.os.Bundle;

import java.util.Set;

public class PrintUtils {
	/**
	 *  打印一个Bundle，当然传入的sb需要确保能使用
	 */
	public static void printBundle(StringBuilder sb, Bundle b) {
		if (b != null) {
			sb.append("{");
			final Set <String> keySet = b.keySet();
			boolean comma = false;
			for (String key : keySet) {
				if (!comma) {
					comma = true;
				} else {
					sb.append(",");
				}
				sb.append(key).append(":");
				final Object object = b.get(key);
				if(object instanceof Bundle){
					printBundle(sb, (Bundle) object);
				}else{
					sb.append(object);
				}
			}
			sb.append("}");
		}
	}
}
