/*
 * Returns true only for a non-null, non-empty string; whitespace counts as content.
 */
package com.galtanex.app.util;

public class StringUtils {

	public static boolean isNotEmpty(String src){
		if(null != src && !"".equals(src)){
			return true;
		}

		return false;
	}
}
