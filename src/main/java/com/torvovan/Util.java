/*
 * Base64 helpers built on android.util.Base64. They encode without line breaks, decode to UTF-8
 * text, and return a plain string or else decode its Base64 fallback.
 */
package com.torvovan;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Util {
	
	public static String encodeBase64(String str){
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}
	public static String decodeBase64(String strBase64){
		String decoded  = ".";
		try {
			// Malformed Base64 makes decode throw IllegalArgumentException, which is not caught
			// here.
			decoded = new String(Base64.decode(strBase64, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return decoded;
	}
	
	public static String getBase64String(String str, String strBase64){
		// Example: (null, "aGk=") yields "hi" and ("", null) yields "". Any non-empty str is
		// returned without reading strBase64.
		if(str == null || str.length()<=0){
			if(strBase64!=null && strBase64.length()>0){
				str = decodeBase64(strBase64);
			}else{
				str = "";
			}
		}
		
		return str;
	}
	
	public static String getBase64String_2(String strBase64){
		
		// A null or empty input yields an empty string rather than null.
		if(strBase64!=null && strBase64.length()>0){
			strBase64 = decodeBase64(strBase64);
		}else{
			strBase64 = "";
		}
		
		return strBase64;
	}

}
