/*
 * Treats a character sequence as empty when it is null, has zero length, or is exactly the text
 * "null".
 */
package com.fenberix.woyaopao.utils;

import android.text.TextUtils;

public  class Util {
	
	
	 public static boolean isEmpty(final CharSequence str) {
	        if (TextUtils.isEmpty(str)) {
	            return true;
	        }
	        else if(str.toString().equals("null")){
	        	 return true;
	        }
	        return false;
	    }

}
