/*
 * Null or whitespace-only strings count as empty; "  " returns true.
 */
package com.fenbetor.cms.sdk.utils;

public class StringUtil {

	
	public static boolean isEmpty(String str) {
		
        return null == str || "".equals(str.trim());
	 }
}
