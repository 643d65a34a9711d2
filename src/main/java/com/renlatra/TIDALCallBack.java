/*
 * Groups single-method callback interfaces through which asynchronous results are handed back: a
 * response string, an ETag string with a status code, an ID or stream URL string, a boolean flag,
 * or a list of TIDALItem results.
 */
package com.renlatra;

import java.util.ArrayList;

public class TIDALCallBack {

	public interface TIDALResponseCallback {

		public void onResponse(String a_strResponse);
	}
	
	public interface TIDALResponseEtagCallback {

		public void onResponse(String a_strEtag, int statusCode);
	}

	public interface TIDALResponseUUIDCallback {

		public void onResponse(String a_strUUID);
	}

	public interface TIDALResponseStreamURLCallback {

		public void onResponse(String a_strStreamURL);
	}
	
	public interface TIDALResponseAlbumCoverback {

		public void onResponse(String a_strAlbumCoverID);
	}

	public interface TIDALResponseBooleanCallback {

		public void onResponse(boolean a_bFlag);
	}

	public interface TIDALResponseSortingCallback {

		public void onResponse(ArrayList<TIDALItem> a_arrResult);
	}

	public interface TIDALResponseFavoriteCallback {

		public void onResponse(ArrayList<TIDALItem> a_arrResult);
	}

	/**
	 * Reports a login state through its boolean.
	 */
	public interface TIDALResponseFragmentCallback {

		public void onResponse(boolean isLogin);
	}
	
}
