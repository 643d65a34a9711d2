/*
 * Holds only a callback interface that passes back an integer message and a JSONObject.
 */
package com.ixvetor.http;

import org.json.JSONObject;

public class ResultCallBackJsonParser {
	
	// json 파서 결과 호출	
	public interface OnResponseCallBackJsonParser{		
		void onReturnCallback(int msg, JSONObject bundle);
	}

}
