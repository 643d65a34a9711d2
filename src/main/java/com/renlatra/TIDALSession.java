/*
 * Static helpers that wrap the remote music API over OkHttp. Each request method builds a URL from
 * API_URL plus its arguments and sends it asynchronously on a newly built client with 10-second
 * limits. It reports through a TIDALCallBack interface, mostly the raw response body, or null on
 * an I/O failure; some methods parse the JSON first and hand back a stream URL, image URL,
 * playlist uuid, id list or success flag. Several calls read the user id, session id or country
 * code that MainActivity keeps in static fields, so those must be set before such calls run.
 * Playlist edits are chained: getPostPlaylistEtag fetches the playlist's ETag and item count, and
 * its callback sends the edit with that tag in If-None-Match.
 */
package com.renlatra;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvovan.DLog;
import com.ixvetor.MainActivity;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static. The only values the requests share are API_URL,
 * TIDAL_TOKEN and the MainActivity static fields that some of them read when the URL is built.
 */
public class TIDALSession {

    private static final String TAG = "TIDALSession";

    public static final String Key = "com.renlatra.menu";

    // Tidal setting
    public static final String TIDAL_TOKEN = "YOUR_TIDAL_TOKEN";

    /**
     * Base of every API URL below, read once here: the system property com.renlatra.api_url
     * points the calls elsewhere (a stand-in server); unset, it is the service's own address.
     */
    public static String API_URL = System.getProperty("com.renlatra.api_url", "https://api.tidalhifi.com/v1/");

    /**
     * When handed to put or getValue, each of these names serves as both the preferences file name
     * and the entry name inside it. The login id, password and stream quality would therefore land
     * in three separate private files.
     */
    public static final String PREF_NAME_ID = "com.renlatra.login_id";
    public static final String PREF_NAME_PASSWORD ="com.renlatra.login_password";
    public static final String PREF_STREAM_QUALITY = "com.renlatra.stream_quality";

    /**
     * Numeric labels for the three verbs used below. The request methods themselves pick the verb
     * on Request.Builder (GET by default, post(...) or delete(...)) and do not read these values.
     */
    public static final int GET = 1;
    public static final int POST = 0;
    public static final int DELETE = 2;

    // Notice Message
    public static final int NOTICE_LOGIN_ERROR = 0x0AAA;

    public static final int TIDAL_RIGHTMENUOFEN = 0xBB00;
    /**
     * TIDAL_GENRES and TIDAL_PLAYLISTS share the value 0, so code that switches on a single int
     * cannot tell them apart. The same holds for each MENU value of -1 and each MORE value of -2
     * in the groups below.
     */
    public static final int TIDAL_GENRES = 0;
    public static final int TIDAL_PLAYLISTS = 0;
    public static final int TIDAL_PLAYLISTS_LIST_NEW = -112;

    public static final int TIDAL_PLAYLISTS_LIST_ADD = 110;
    public static final int TIDAL_PLAYLISTS_LIST_DELTE = 111;
    public static final int TIDAL_PLAYLISTS_LIST_CANCEL = 109;

    public static final int TIDAL_PLAYALL = 0xAAA0;

    public static final int TIDAL_MENU_FAVORITECHECk = 0xBB02;
    public static final int TIDAL_MENU_FAVORITE_ADD_DELETE = 0xBB03;
    public static final int TIDAL_FAVORITECHECK = 0xBB01;

    // TIDAL WHATNEW
    public static final int TIDAL_WHATNEW_MENU = -1;
    /**
     * Within the what's-new group, the main kinds are 0 to 2, their more pages 10 to 12 and the
     * playlist sub-lists 100 to 102. A new kind has to keep clear of these ranges to stay
     * distinguishable.
     */
    public static final int TIDAL_WHATNEW_MORE = -2;
    public static final int TIDAL_WHATNEW_PLAYLISTS = 0;
    public static final int TIDAL_WHATNEW_ALBUMS = 1;
    public static final int TIDAL_WHATNEW_TRACKS = 2;

    public static final int TIDAL_WHATNEW_PLAYLISTSMORE = 10;
    public static final int TIDAL_WHATNEW_PLAYLISTSMORE_NEW = 100;
    public static final int TIDAL_WHATNEW_PLAYLISTSMORE_RECOMMENDED = 101;
    public static final int TIDAL_WHATNEW_PLAYLISTSMORE_EXCLUSIVE = 102;

    public static final int TIDAL_WHATNEW_ALBUMSMORE = 11;
    public static final int TIDAL_WHATNEW_TRACKSMORE = 12;

    // TIDAL RISING
    public static final int TIDAL_RISING_MENU = -1;
    public static final int TIDAL_RISING_MORE = -2;
    public static final int TIDAL_RISING_ALBUMS = 0;
    public static final int TIDAL_RISING_TRACKS = 1;

    // TIDAL DiSCOVERY
    public static final int TIDAL_DISCOVERY_MENU = -1;
    public static final int TIDAL_DISCOVERY_MORE = -2;
    public static final int TIDAL_DISCOVERY_ALBUMS = 0;
    public static final int TIDAL_DISCOVERY_TRACKS = 1;

    // TIDAL PlayList
    public static final int TIDAL_PLAYLISTS_MENU = -1;
    public static final int TIDAL_PLAYLISTS_LIST = 1;

    // TIDAL SEARCH
    public static final int TIDAL_SEARCH_ARTISTS = 0;
    /**
     * Search tab indices run from 0 to 3. They are separate from the TIDALTYPE codes below, where
     * 3 means artist rather than playlists.
     */
    public static final int TIDAL_SEARCH_ALBUMS = 1;
    public static final int TIDAL_SEARCH_TRACKS = 2;
    public static final int TIDAL_SEARCH_PLAYLISTS = 3;

    // TIDAL Type
    public static final String TIDAL_TYPE_PLAYLISTS = "playlists";
    /**
     * Lower-case resource names with no characters that need escaping. They can be joined straight
     * into a URL path, such as the type segment of getPostMenuRising or the segment after
     * favorites/ in getPostTidalFavoriteCheck.
     */
    public static final String TIDAL_TYPE_ALBUMS = "albums";
    public static final String TIDAL_TYPE_TRACKS = "tracks";
    public static final String TIDAL_TYPE_ARTISTS = "artists";

    // TIDAL Browsing Data Type
    public static final int TIDALTYPE_MENU = -1;
    /**
     * Type codes the request and sorting methods branch on: getPostBrowsing, getPostDescription,
     * the favorite methods, getPostImageURL and getSortingArrayList each name a subset of them.
     * Codes a method does not name fall into its final else branch, or in getPostBrowsing into no
     * branch at all.
     */
    public static final int TIDALTYPE_PLAYLISTS = 0;
    public static final int TIDALTYPE_ALBUMS = 1;
    public static final int TIDALTYPE_TRACKS = 2;
    public static final int TIDALTYPE_ARTIST = 3;
    public static final int TIDALTYPE_EP_AND_SINGLES = 4;
    public static final int TIDALTYPE_APPEARS_ON = 5;

    /**
     * Stores value under key in a private SharedPreferences file that is itself named after key,
     * so each key gets its own file, and getValue must be given the same key to find it. commit()
     * writes synchronously on the calling thread, and its success flag is ignored, so a failed
     * write is not reported to the caller.
     */
    public static void put(Context mContext, String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads key back from the file named after key, the same pairing put uses. dftValue comes back
     * when the entry is missing, and also when getString throws ClassCastException because a
     * non-String value was stored under that name. Callers therefore cannot tell a missing entry
     * from an unreadable one.
     */
    public static String getValue(Context mContext, String key,
                                  String dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        try {
            return pref.getString(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    /**
     * Trims surrounding whitespace, then percent-escapes only %, +, space, !, $, &, (, ) and *;
     * everything else, including = and non-ASCII text, passes through unchanged. Example: " a&b c
     * " trims to "a&b c" and becomes "a%26b%20c". A value that starts or ends with spaces, such as
     * a password, is sent without them. A null argument throws NullPointerException at trim().
     */
    public static String getEncodeURLComponent(String string) {

        String _string = string;

        _string = _string.trim();

        // The % replacement must run first; run later, it would turn the %2B, %20 and other codes
        // written by the following lines into %252B, %2520 and so on. Each pattern is a regex,
        // hence the backslash escapes, and the replacement texts contain no $ or backslash, so
        // they are taken literally.
        _string = _string.replaceAll("\\%", "%25");
        _string = _string.replaceAll("\\+", "%2B");
        _string = _string.replaceAll("\\ ", "%20");
        _string = _string.replaceAll("\\!", "%21");
        _string = _string.replaceAll("\\$", "%24");
        _string = _string.replaceAll("\\&", "%26");
        _string = _string.replaceAll("\\(", "%28");
        _string = _string.replaceAll("\\)", "%29");
        // This replacement yields a lower-case %2a while the others use upper-case hex digits;
        // percent-decoding treats both cases alike.
        _string = _string.replaceAll("\\*", "%2a");

        return _string;
    }

    /**
     * Fetches the signed-in user's subscription record with a GET and passes the raw body to
     * callback, or null if the request fails at the I/O level. Nothing at all happens when
     * callback is null. The HTTP status is not checked, so the body of an error reply reaches
     * callback just like a success.
     */
    public static void getPostUserSubscription(final TIDALCallBack.TIDALResponseCallback callback, String countrycode) {
        if(callback != null) {

            // User id and session id are read from MainActivity's static fields at this moment, so
            // they must already be set. If either is null, string concatenation puts the text null
            // into the URL.
            String post = API_URL + "users/" + MainActivity.tidal_userId + "/subscription?sessionId=" + MainActivity.tidal_sessionId + "&countryCode=" + countrycode;

            DLog.i(TAG, "#### getPostUserSubscription ####    " + countrycode);

            // A new client with 10-second connect, read and write limits is built for this one
            // request. No client, connection pool or dispatcher is shared between calls of this
            // class.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            // enqueue returns at once, and OkHttp runs the callback on one of its background
            // threads. Anything callback does with the result, such as touching views, must be
            // moved to the main thread by the caller.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response == null)
                        callback.onResponse(null);
                    else {
                        // string() reads the whole body into memory and closes it, which also
                        // releases the connection.
                        String responseString = response.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Returns the value of key as text, or null when key is missing or holds JSON null. getString
     * converts numbers and booleans to text, so {"id": 42} yields "42". The catch branch only
     * prints a stack trace and falls through, so callers see the same null for every way of not
     * getting a value.
     */
    public static String getJsonNULLCheck(JSONObject response, String key) {

        String _json = null;
        try {
            if (response.has(key) && !response.isNull(key)) {
                _json = response.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return _json;
    }

    /**
     * Formats a count of seconds, given as text, into a clock string; the hour field appears only
     * when there is at least one full hour. Null or empty input returns null, and zero or a
     * negative count returns "00:00".
     */
    public static String sec2String(String _duration) {

        String duration = null;

        if (_duration == null || _duration.length() == 0)
            return null;

        // Non-numeric text, for example "12.5" or "1:30", makes parseInt throw
        // NumberFormatException, which is not caught here.
        int nTotSec = Integer.parseInt(_duration);

        if (nTotSec <= 0)
            duration = "00:00";
        else {
            // Trace for "3725": nHour = 1, nMin = 3725 / 60 % 60 = 62 % 60 = 2, and nSec = 5,
            // giving "01:02:05". Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
            int nHour = (nTotSec / 3600);
            int nMin, nSec;

            if (nHour > 0) {
                nMin = (nTotSec / 60) % 60;
                nSec = nTotSec % 60;

                duration = String.format("%02d:%02d:%02d", nHour, nMin, nSec);
            } else {
                // With no full hour the count is below 3600, so nMin is at most 59 without a
                // modulo. For example, "125" gives 2 minutes 5 seconds, "02:05".
                nMin = nTotSec / 60;
                nSec = nTotSec % 60;

                duration = String.format("%02d:%02d", nMin, nSec);
            }
        }

        return duration;
    }

    //@Tidal Duration
    public static String getDuration(String _duration) {

        // Unlike sec2String, every string returned here carries an hour field. Null and "0" give
        // "00:00:00". An empty string is not treated like null: it reaches parseInt and throws
        // NumberFormatException.
        String duration;

        if (_duration == null)
            duration = "00:00:00";
        else {

            int duration_sec = Integer.parseInt(_duration);
            if (duration_sec == 0)
                duration = "00:00:00";
            else {
                int hour = duration_sec / 3600;
                int min;
                int sec;

                if (hour > 0) {
                    min = (duration_sec / 60) % 60;
                    sec = duration_sec % 60;

                    // The hour field uses %2d, which pads with a space rather than a zero, so 3725
                    // gives " 1:02:05". The under-an-hour branch below writes a literal "00" hour
                    // instead, so 125 gives "00:02:05".
                    duration = String.format("%2d:%02d:%02d", hour, min, sec);
                } else {
                    min = duration_sec / 60;
                    sec = duration_sec % 60;
                    duration = String.format("00:%02d:%02d", min, sec);
                }
            }
        }

        return duration;
    }

    /**
     * Signs in with a username and password as a form POST, and passes the raw reply body to
     * callback, or null on an I/O failure. A null or empty id or password makes callback receive
     * null immediately on the calling thread, before any request is made. Otherwise the result
     * arrives on an OkHttp thread.
     */
    public static void getPostLogin(final TIDALCallBack.TIDALResponseCallback callback, String _userid, String _userpassword) {
        if (callback != null) {
            if (_userid == null || _userid.length() == 0) {
                callback.onResponse(null);
                return;
            } else if (_userpassword == null || _userpassword.length() == 0) {
                callback.onResponse(null);
                return;
            }

            // Both values go through getEncodeURLComponent, so an & or + inside a password is
            // escaped and cannot split or change the form fields. They are trimmed there as well.
            String userid = getEncodeURLComponent(_userid);
            String userpassword = getEncodeURLComponent(_userpassword);

            String post = API_URL + "login/username?token=" + TIDALSession.TIDAL_TOKEN;
            // The body is three form fields joined with & in application/x-www-form-urlencoded
            // format. clientUniqueKey carries the same fixed text on every login.
            String postKeyValues = "username=" + userid + "&password=" + userpassword + "&clientUniqueKey=TestUniqueKey009";

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            // RequestBody.create(MediaType, String) encodes the text as UTF-8 because this media
            // type names no charset. The content-type header added below repeats the same type.
            RequestBody body = RequestBody.create(mediaType, postKeyValues);
            Request request = new Request.Builder()
                    .url(post)
                    .post(body)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response == null) {
                        callback.onResponse(null);
                    } else {
                        String responseString = response.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Requests a playable audio URL for track id at one of three quality levels, and hands
     * callback only the url field of the JSON reply. Callers must handle two kinds of empty
     * result. A null reference comes from an empty id or a null response. The four-letter text
     * "null" comes from an I/O failure or from a reply that is not JSON or lacks url.
     */
    public static void getStreamURL(final TIDALCallBack.TIDALResponseStreamURLCallback callback, String id, int selectedQuality, String countrycode) {

        if(callback != null) {

            if(id == null || id.length() == 0) {
                callback.onResponse(null);
                return;
            }

            String post;

            // selectedQuality 0 maps to LOW and 1 to HIGH; every other value, including 2 or a
            // negative number, asks for LOSSLESS. The session id is read from MainActivity at this
            // point.
            if(selectedQuality == 0) {
                post = API_URL + "tracks/" + id + "/streamurl?soundQuality=LOW&sessionId=" + MainActivity.tidal_sessionId + "&countryCode=" + countrycode;
            }else if(selectedQuality == 1) {
                post = API_URL + "tracks/" + id + "/streamurl?soundQuality=HIGH&sessionId=" + MainActivity.tidal_sessionId + "&countryCode=" + countrycode;
            }else {
                post = API_URL + "tracks/" + id + "/streamurl?soundQuality=LOSSLESS&sessionId=" + MainActivity.tidal_sessionId + "&countryCode=" + countrycode;
            }

            DLog.i(TAG, "#### getStreamURL ####    " + id);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse("null");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response == null)
                        callback.onResponse(null);
                    else {
                        String responseString = response.body().string();

                        try {
                            // getString("url") throws JSONException when the field is missing, so
                            // an error reply that has a JSON body also ends in the catch below.
                            JSONObject jsonArray = new JSONObject(responseString);
                            callback.onResponse(jsonArray.getString("url"));
                        } catch(JSONException e) {
                            callback.onResponse("null");
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getStreamURL but for a video id, and the URL carries no quality setting. Here
     * every failure reaches callback as a null reference, including a missing url field, a
     * non-JSON reply and an empty id.
     */
    public static void getVideoStreamURL(final TIDALCallBack.TIDALResponseStreamURLCallback callback, String id, int selectedQuality, String countrycode) {

        if(callback != null) {

            if(id == null || id.length() == 0) {
                callback.onResponse(null);
                return;
            }

            // Only the id, the country code and MainActivity's session id go into this URL; no
            // token parameter is sent on this call.
            String post = API_URL + "videos/" + id + "/streamurl?countryCode=" + countrycode + "&sessionId=" + MainActivity.tidal_sessionId;

            DLog.i(TAG, "#### getVideoStreamURL ####    " + id);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response == null)
                        callback.onResponse(null);
                    else {
                        String responseString = response.body().string();

                        try {

                            JSONObject jsonArray = new JSONObject(responseString);
                            callback.onResponse(jsonArray.getString("url"));
                        } catch(JSONException e) {
                            callback.onResponse(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches one page of the rising list for one content type and passes the raw body to
     * callback, or null on an I/O failure. type becomes a path segment, so "albums" with limit 20
     * and offset 40 requests rising/new/albums with limit=20&offset=40.
     */
    public static void getPostMenuRising(final TIDALCallBack.TIDALResponseCallback callback, String type, int limit, int offset, String countrycode) {
        if(callback != null) {

            // None of type, limit, offset or countrycode is escaped, so each must already be
            // URL-safe text, as the TIDAL_TYPE_ names are.
            String post = API_URL + "rising/new/" + type +"?limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostMenuRising ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Featured-new list for one type, built like getPostMenuRising but with a limit and no offset
     * parameter.
     */
    public static void getPostMenuWhats_new(final TIDALCallBack.TIDALResponseCallback callback, String type, int limit, String countrycode) {
        if(callback != null) {

            // The app token rides in the query string, and the whole URL, token included, is
            // written to the log on the next line.
            String post = API_URL + "featured/new/" + type + "?limit=" + limit + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostMenuWhats_new ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Discovery list page for one type, built the same way as getPostMenuRising with limit and
     * offset. The raw body, or null on an I/O failure, goes to callback.
     */
    public static void getPostMenuDiscovery(final TIDALCallBack.TIDALResponseCallback callback, String type, int limit, int offset, String countrycode) {

        if(callback != null) {

            String post = API_URL + "discovery/new/" + type + "?limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostMenuDiscovery ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Fetches the mood list using only the token and country code. getPostPlaylists later reads
     * the playlists under moods/ followed by an id, the same path with a segment appended.
     */
    public static void getPostMenuPlaylists(final TIDALCallBack.TIDALResponseCallback callback, String countrycode) {
        if(callback != null) {

            String post = API_URL + "moods/?token=" + TIDALSession.TIDAL_TOKEN + "&countryCode=" + countrycode;

            DLog.i(TAG, "#### getPostMenuPlaylists ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Genre list request, built like getPostMenuPlaylists but on the genres path. The log line for
     * this call is tagged getPosGenres.
     */
    public static void getPostGenres(final TIDALCallBack.TIDALResponseCallback callback, String countrycode) {
        if(callback != null) {

            String post = API_URL + "genres/?token=" + TIDALSession.TIDAL_TOKEN + "&countryCode=" + countrycode;

            DLog.i(TAG, "#### getPosGenres ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Lists one kind of content inside a genre: menutitle and browsingItem become two consecutive
     * path segments after genres/, and the result is paged with limit and offset. The raw body
     * goes to callback.
     */
    public static void getPostGenresBrowsing(final TIDALCallBack.TIDALResponseCallback callback, String menutitle, String browsingItem, int limit, int offset, String countrycode) {
        if(callback != null) {

            String post = API_URL + "genres/" + menutitle + "/" + browsingItem + "?limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostGenresBrowsing ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Pages through the contents of a playlist, album or artist given by uuid; browsingItem names
     * the sub-list segment after the id. Only TIDALTYPE_PLAYLISTS, TIDALTYPE_ALBUMS and
     * TIDALTYPE_ARTIST set a URL. For any other type, post stays null and Request.Builder.url
     * throws NullPointerException before any request is sent.
     */
    public static void getPostBrowsing(final TIDALCallBack.TIDALResponseCallback callback, int nTidalDataType, String uuid, String browsingItem, int limit, int offset, String countrycode) {
        if(callback != null) {

            String post = null;

            // The three branches differ only in the first path segment and add the same
            // order=INDEX&orderDirection=ASC parameters.
            if(nTidalDataType == TIDALTYPE_PLAYLISTS)
                post = API_URL + "playlists/" + uuid + "/" + browsingItem + "?limit=" + limit + "&offset=" + offset + "&order=INDEX&orderDirection=ASC&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else if(nTidalDataType == TIDALTYPE_ALBUMS) {
                post = API_URL + "albums/" + uuid + "/" + browsingItem + "?limit=" + limit + "&offset=" + offset + "&order=INDEX&orderDirection=ASC&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            }else if(nTidalDataType == TIDALTYPE_ARTIST)
                post = API_URL + "artists/" + uuid + "/" + browsingItem + "?limit=" + limit + "&offset=" + offset + "&order=INDEX&orderDirection=ASC&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostBrowsing ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Requests a sub-list of an artist, with menutitle as the path segment after the artist id. An
     * index of 1 sends no filter; any other index adds filter=browsingItem, so a caller that wants
     * the filter must pass an index other than 1.
     */
    public static void getPostBrowsingArtist(final TIDALCallBack.TIDALResponseCallback callback, int index, String id, String menutitle, String browsingItem, int limit, int offset, String countrycode) {

        if(callback != null) {

            String post;
            if(index == 1) {
                post = API_URL + "artists/" + id + "/" + menutitle + "?limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            }else {
                post = API_URL + "artists/" + id + "/" + menutitle + "?filter=" + browsingItem + "&limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            }

            DLog.i(TAG, "#### getPostBrowsingArtist ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Fetches the record of a single playlist, artist, album or track by uuid. Any type other than
     * playlists, artist or albums is requested from the tracks path. The raw body, or null on an
     * I/O failure, goes to callback.
     */
    public static void getPostDescription(final TIDALCallBack.TIDALResponseCallback callback, int nTidalDataType, String uuid, String countrycode) {
        if(callback != null) {

            String post;

            if(nTidalDataType == TIDALTYPE_PLAYLISTS)
                post = API_URL + "playlists/" + uuid + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else if(nTidalDataType == TIDALTYPE_ARTIST)
                post = API_URL + "artists/" + uuid + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else if(nTidalDataType == TIDALTYPE_ALBUMS)
                post = API_URL + "albums/" + uuid + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else
                post = API_URL + "tracks/" + uuid + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostDescription ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Pages through a featured list. browsingItem is the segment right after featured/ and
     * langCode the one after that, so the path order is the reverse of the argument order.
     */
    public static void getPostMenuWhats_New_More(final TIDALCallBack.TIDALResponseCallback callback, String langCode, String browsingItem, int limit, int offset, String countrycode) {
        if(callback != null) {

            String post = API_URL + "featured/" + browsingItem + "/" + langCode + "?limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostMenuWhats_New_More ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Pages through the playlists filed under moods/ followed by the given uuid, and passes the
     * raw body, or null on an I/O failure, to callback.
     */
    public static void getPostPlaylists(final TIDALCallBack.TIDALResponseCallback callback, String uuid, int limit, int offset, String countrycode) {
        if(callback != null) {

            String post = API_URL + "moods/" + uuid + "/playlists?limit=" + limit + "&offset=" + offset + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostPlaylists ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Requests a radio list seeded by a track uuid, capped by limit, with no offset. The raw body,
     * or null, goes to callback.
     */
    public static void getPostTracksRadio(final TIDALCallBack.TIDALResponseCallback callback, String uuid, int limit, String countrycode) {
        if(callback != null) {

            String post = API_URL + "tracks/" + uuid + "/radio?limit=" + limit + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostTracksRadio ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Artist-seeded counterpart of getPostTracksRadio. Its log line carries the getPostTracksRadio
     * label, so the two calls look alike in the log.
     */
    public static void getPostArtistRadio(final TIDALCallBack.TIDALResponseCallback callback, String uuid, int limit, String countrycode) {
        if(callback != null) {

            String post = API_URL + "artists/" + uuid + "/radio?limit=" + limit + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostTracksRadio ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Downloads the user's favorites of one type and reduces them to a list of TIDALItem objects
     * that carry only an id. requestdata is the path segment after favorites/, and tidalDataType
     * chooses which JSON field becomes the id, so the two must agree. This single request fetches
     * at most 500 favorites ordered by name, so any beyond that are missing from the list.
     */
    public static void getPostTidalFavoriteCheck(final TIDALCallBack.TIDALResponseFavoriteCallback callback, int tidalDataType, String usersId, String requestdata, String sessionId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "users/" + usersId + "/favorites/" + requestdata + "?limit=500&order=NAME&orderDirection=ASC&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostTidalFavoriteCheck ####    " + requestdata);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {

                        String responseString = res.body().string();

                        try {
                            JSONObject json = new JSONObject(responseString);
                            // A reply without an items array throws here, so callback gets null
                            // rather than an empty list.
                            JSONArray jsonArray = json.getJSONArray("items");

                            ArrayList<TIDALItem> arrFavorite = new ArrayList<TIDALItem>();
                            // Playlists are identified by their uuid field; artists, albums and
                            // every other type by id. Each reply entry wraps its record in an item
                            // object, so {"items":[{"item":{"uuid":"u1"}}]} yields one TIDALItem
                            // with id "u1".
                            if(tidalDataType == TIDALTYPE_PLAYLISTS) {
                                for(int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonDetail = jsonArray.getJSONObject(i);
                                    JSONObject detail = jsonDetail.getJSONObject("item");
                                    TIDALItem itemPlayist = new TIDALItem();

                                    itemPlayist.setId(detail.getString("uuid"));
                                    arrFavorite.add(itemPlayist);
                                }

                                callback.onResponse(arrFavorite);

                            }else if(tidalDataType == TIDALTYPE_ARTIST) {

                                for(int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonDetail = jsonArray.getJSONObject(i);
                                    JSONObject detail = jsonDetail.getJSONObject("item");
                                    TIDALItem itemPlayist = new TIDALItem();

                                    itemPlayist.setId(detail.getString("id"));
                                    arrFavorite.add(itemPlayist);
                                }

                                callback.onResponse(arrFavorite);

                            }else if(tidalDataType == TIDALTYPE_ALBUMS) {

                                for(int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonDetail = jsonArray.getJSONObject(i);
                                    JSONObject detail = jsonDetail.getJSONObject("item");
                                    TIDALItem itemPlayist = new TIDALItem();

                                    itemPlayist.setId(detail.getString("id"));
                                    arrFavorite.add(itemPlayist);
                                }

                                callback.onResponse(arrFavorite);

                            }else {

                                for(int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonDetail = jsonArray.getJSONObject(i);
                                    JSONObject detail = jsonDetail.getJSONObject("item");
                                    TIDALItem itemPlayist = new TIDALItem();

                                    itemPlayist.setId(detail.getString("id"));
                                    arrFavorite.add(itemPlayist);
                                }

                                callback.onResponse(arrFavorite);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing item or id field in any entry throws out of the loop, so
                            // one malformed entry discards the whole list and callback gets null
                            // rather than a partial list.
                            callback.onResponse(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pages through one of the user's own collections, with type as the path segment after the
     * user id. sessionId and userId come from the arguments, not from MainActivity.
     */
    public static void getPostMenuMyPlaylists(final TIDALCallBack.TIDALResponseCallback callback, String userId, String type, int limit, int offset, String sessionId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "users/" + userId + "/" + type + "?limit=" + limit + "&offset=" + offset + "&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostMenuMyPlaylists ####    " + type);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            // Building the client after the request changes nothing, since the two stay
            // independent until newCall joins them.
            OkHttpClient client = b.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Removes one item from the user's favorites with an HTTP DELETE; tidalDataType picks the
     * favorites sub-path, and any type not listed goes to tracks. callback gets false only when
     * the request fails at the I/O level or no response arrives. Every HTTP reply, including an
     * error status, reports true.
     */
    public static void getPostFavoriteDelete(final TIDALCallBack.TIDALResponseBooleanCallback callback, int tidalDataType, String usersId, String struuid, String sessionId, String countrycode) {
        if(callback != null) {

            String post;
            if(tidalDataType == TIDALTYPE_PLAYLISTS)
                post = API_URL + "users/" + usersId + "/favorites/playlists/" + struuid + "&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else if(tidalDataType == TIDALTYPE_ARTIST)
                post = API_URL + "users/" + usersId + "/favorites/artists/" + struuid + "&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else if(tidalDataType == TIDALTYPE_ALBUMS)
                post = API_URL + "users/" + usersId + "/favorites/albums/" + struuid + "&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else {
                // TIDALTYPE_TRACKS
                post = API_URL + "users/" + usersId + "/favorites/tracks/" + struuid + "&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            }

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            // delete(null) sends a DELETE request with no body.
            Request request = new Request.Builder()
                    .url(post)
                    .delete(null)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(false);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(false);
                    else {
                        // Reading the body consumes and closes it, which releases the connection;
                        // its content does not affect the result.
                        String responseString = res.body().string();
                        callback.onResponse(true);
                    }
                }
            });
        }
    }


    /**
     * Adds one item to the user's favorites with a form POST. The form field name depends on the
     * type, so the same struuid is sent as uuids, artistIds, albumIds or trackIds. As with
     * getPostFavoriteDelete, any HTTP reply gives true, and only an I/O failure or missing
     * response gives false.
     */
    public static void getPostFavoriteAdd(final TIDALCallBack.TIDALResponseBooleanCallback callback, int tidalDataType, String usersId, String struuid, String sessionId, String countrycode) {
        if(callback != null) {

            String post;
            String payload;

            if(tidalDataType == TIDALTYPE_PLAYLISTS) {

                post = API_URL + "users/" + usersId + "/favorites/playlists&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                // struuid goes into the form unescaped, so it must not contain & or = characters.
                payload = "uuids=" + struuid;

            }else if(tidalDataType == TIDALTYPE_ARTIST) {

                post = API_URL + "users/" + usersId + "/favorites/artists&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                payload = "artistIds=" + struuid;
            }else if(tidalDataType == TIDALTYPE_ALBUMS) {

                post = API_URL + "users/" + usersId + "/favorites/albums&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                payload = "albumIds=" + struuid;
            }else {
                // TIDALTYPE_TRACKS
                post = API_URL + "users/" + usersId + "/favorites/tracks&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
                payload = "trackIds=" + struuid;
            }

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), payload))
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(false);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(false);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(true);
                    }
                }
            });
        }
    }

    /**
     * GETs a playlist's items and reports the reply's ETag header together with its
     * totalNumberOfItems count. The second getPostPlaylistAdd overload,
     * getPostUserCreatePlaylistAddAlbum, getPostPlaylistMoveItem and getPostPlaylistDeleteItem
     * each send their edit from inside this callback, with the tag in If-None-Match. An I/O
     * failure, a missing ETag or a non-JSON body gives (null, 0).
     */
    public static void getPostPlaylistEtag(final TIDALCallBack.TIDALResponseEtagCallback callback, String playlistId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "playlists/" + playlistId + "/items?countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.d(TAG, ">> getPostPlaylistEtag : " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null, 0);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(null, 0);
                    else {
                        try {
                            int totalNumberOfitems = 0;

                            // The body is parsed before the headers are read, so a body that is
                            // not JSON reports (null, 0) through the catch below even when an ETag
                            // was present.
                            JSONObject jsonTrack = new JSONObject(res.body().string());
                            // A missing or null totalNumberOfItems leaves the count at 0. A
                            // present value goes through getString and parseInt, so 12 gives 12. A
                            // non-integer value throws NumberFormatException, which the
                            // JSONException catch does not handle.
                            if(!jsonTrack.isNull("totalNumberOfItems"))
                                totalNumberOfitems = Integer.parseInt(jsonTrack.getString("totalNumberOfItems"));

                            // toMultimap collects every value of each header, so this list holds
                            // every ETag value in the reply, or is null when there is none.
                            List<String> contentLength = res.headers().toMultimap().get("ETag");
                            if(contentLength == null)
                                callback.onResponse(null, 0);
                            else {
                                // The callback runs once per value, so a reply with two ETag
                                // values makes the waiting edit method send its request twice.
                                // With exactly one value it runs once.
                                for(String header : contentLength) {
                                    callback.onResponse(header, totalNumberOfitems);
                                }
                            }
                        } catch (JSONException e) {
                            callback.onResponse(null, 0);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds to playlistId when the caller already holds the ETag. With isPlaylistType true, items
     * are copied from the playlist uuid at position addIndex; otherwise trackId is inserted there.
     * Any HTTP reply reports true, unlike the overload below, which fetches its own ETag and
     * reports false for status codes above 400.
     */
    public static void getPostPlaylistAdd(final TIDALCallBack.TIDALResponseBooleanCallback callback, boolean isPlaylistType, String playlistId, String uuid, String eTag, String trackId, int addIndex, String sessionId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "playlists/" + playlistId + "/items?countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            String postKeyValues = "";

            // The copy form sends itemIds as a lone comma. Neither uuid nor trackId is escaped, so
            // both must be URL-safe form values.
            if(isPlaylistType)
                postKeyValues = "fromPlaylistUuid=" + uuid + "&toIndex=" + addIndex + "&itemIds=,";
            else {
                postKeyValues = "trackIds=" + trackId + "&toIndex=" + addIndex;
            }

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody body = RequestBody.create(mediaType, postKeyValues);
            // If-None-Match carries the playlist ETag, and X-Tidal-SessionId carries the session
            // passed as an argument. addHeader rejects a null value, so eTag and sessionId must
            // both be non-null.
            Request request = new Request.Builder()
                    .url(post)
                    .post(body)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("If-None-Match", eTag)
                    .addHeader("X-Tidal-SessionId", sessionId)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(false);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(false);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(true);
                    }
                }
            });
        }
    }

    /**
     * Adds to destPlaylistId after fetching its current ETag. Here playlistId is the source
     * playlist for a copy, whereas the overload above uses playlistId as the destination. The add
     * runs inside the ETag callback, so it starts only after that GET completes, and the result
     * reaches callback on an OkHttp thread.
     */
    public static void getPostPlaylistAdd(final TIDALCallBack.TIDALResponseBooleanCallback callback, boolean isPlaylistType, String playlistId, String destPlaylistId, String trackId, int addIndex, String sessionId, String countrycode) {
        if(callback != null) {

            // The ETag is fetched for destPlaylistId, the playlist being changed, not for the
            // source playlist.
            getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                @Override
                public void onResponse(String eTag, int totalNumberOfItems) {

                    String post = API_URL + "playlists/" + destPlaylistId + "/items?countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                    String postKeyValues;

                    // isPlaylistType true copies from playlistId, with a lone comma as itemIds;
                    // false inserts trackId. Both place the new content at addIndex.
                    if(isPlaylistType)
                        postKeyValues = "fromPlaylistUuid=" + playlistId + "&toIndex=" + addIndex + "&itemIds=,";
                    else
                        postKeyValues = "trackIds=" + trackId + "&toIndex=" + addIndex;


                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(10, TimeUnit.SECONDS);
                    b.readTimeout(10, TimeUnit.SECONDS);
                    b.writeTimeout(10, TimeUnit.SECONDS);
                    OkHttpClient client = b.build();

                    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                    RequestBody body = RequestBody.create(mediaType, postKeyValues);
                    Request request = new Request.Builder()
                            .url(post)
                            .post(body)
                            .addHeader("cache-control", "no-cache")
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("If-None-Match", eTag)
                            .addHeader("X-Tidal-SessionId", sessionId)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callback.onResponse(false);
                        }

                        @Override
                        public void onResponse(Call call, Response res) throws IOException {
                            if(res == null)
                                callback.onResponse(false);
                            else {
                                String responseString = res.body().string();

                                // Status codes above 400 count as failure; 400 itself and every
                                // 2xx or 3xx code report true. So 404 or 412 give false while 400
                                // gives true.
                                if(res.code() > 400)
                                    callback.onResponse(false);
                                else
                                    callback.onResponse(true);
                            }
                        }
                    });
                }
            }, destPlaylistId, countrycode);
        }
    }

    /**
     * Creates a playlist titled playlistname and fills it with the ids in arrItem through three
     * chained requests. First a form POST returns the new playlist's uuid, then the ETag is
     * fetched for that playlist, then the joined ids are POSTed at the reported item count.
     * callback gets false on an I/O failure at the first or last step, on a non-JSON create reply,
     * or when the final status is above 400.
     */
    public static void getPostUserCreatePlaylistAddAlbum(final TIDALCallBack.TIDALResponseBooleanCallback callback, String usersId, String playlistname, ArrayList<TIDALItem> arrItem, String sessionId, String countrycode) {
        if(callback != null) {

            // playlistname goes into the title field unescaped, so a name containing & or + must
            // be escaped by the caller.
            String post = API_URL + "users/" + usersId + "/playlists&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            String postKeyValues = "title=" + playlistname;

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody body = RequestBody.create(mediaType, postKeyValues);
            Request request = new Request.Builder()
                    .url(post)
                    .post(body)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("X-Tidal-SessionId", sessionId)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(false);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(false);
                    else {

                        try {

                            String playlistId = null;

                            JSONObject jsonTrack = new JSONObject(res.body().string());
                            if(!jsonTrack.isNull("uuid"))
                                playlistId = jsonTrack.getString("uuid");

                            // The uuid is copied into a final local so the anonymous ETag callback
                            // below can capture it. If the reply had no uuid, it stays null, and
                            // the ETag request carries the text null as the playlist id.
                            final String newPlaylistId = playlistId;

                            getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                                @Override
                                public void onResponse(String eTag, int totalNumberOfItems) {

                                    String post = API_URL + "playlists/" + newPlaylistId + "/items?countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                                    DLog.d(TAG, "post : " + post);

                                    String trackId = null;

                                    // Joins the ids with a comma after each one, trailing comma
                                    // included: ids 11 and 12 give "11,12,". An empty arrItem
                                    // leaves trackId null, which the concatenation below writes as
                                    // trackIds=null.
                                    for(int i = 0; i < arrItem.size(); i++) {
                                        String strAdd = arrItem.get(i).getId() + ",";
                                        if(trackId == null || trackId.length() == 0)
                                            trackId = strAdd;
                                        else
                                            trackId += strAdd;
                                    }

                                    // toIndex takes totalNumberOfItems from the ETag reply, so
                                    // with 3 items already present the ids go in at index 3, just
                                    // past the last existing position.
                                    String postKeyValue = "trackIds=" + trackId + "&toIndex=" + totalNumberOfItems;

                                    DLog.e(TAG, "postKeyValue : " + postKeyValue);

                                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                                    b.connectTimeout(10, TimeUnit.SECONDS);
                                    b.readTimeout(10, TimeUnit.SECONDS);
                                    b.writeTimeout(10, TimeUnit.SECONDS);
                                    OkHttpClient client = b.build();

                                    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                                    RequestBody body = RequestBody.create(mediaType, postKeyValue);
                                    Request request = new Request.Builder()
                                            .url(post)
                                            .post(body)
                                            .addHeader("cache-control", "no-cache")
                                            .addHeader("content-type", "application/x-www-form-urlencoded")
                                            .addHeader("If-None-Match", eTag)
                                            .addHeader("X-Tidal-SessionId", sessionId)
                                            .build();

                                    client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            callback.onResponse(false);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response res) throws IOException {
                                            if(res == null)
                                                callback.onResponse(false);
                                            else {
                                                String responseString = res.body().string();
                                                // Same status rule as the ETag-fetching
                                                // getPostPlaylistAdd: only codes above 400 report
                                                // false.
                                                if(res.code() > 400)
                                                    callback.onResponse(false);
                                                else
                                                    callback.onResponse(true);
                                            }
                                        }
                                    });
                                }
                            }, playlistId, countrycode);

                        } catch (JSONException e) {
                            callback.onResponse(false);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates an empty playlist titled playlistName and passes its uuid to callback. null comes
     * back on an I/O failure, a non-JSON reply or a reply without uuid; the HTTP status is not
     * checked. playlistName is sent unescaped.
     */
    public static void getPostUserCreatePlaylist(final TIDALCallBack.TIDALResponseUUIDCallback callback, String userId, String playlistName, String sessionId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "users/" + userId + "/playlists&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            String postKeyValues = "title=" + playlistName;

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody body = RequestBody.create(mediaType, postKeyValues);
            Request request = new Request.Builder()
                    .url(post)
                    .post(body)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("X-Tidal-SessionId", sessionId)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(null);
                    else {

                        String playlistId = null;

                        try {
                            JSONObject jsonTrack = new JSONObject(res.body().string());
                            if(!jsonTrack.isNull("uuid"))
                                playlistId = jsonTrack.getString("uuid");

                            callback.onResponse(playlistId);

                        } catch (JSONException e) {
                            callback.onResponse(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs a catalog search for the types listed in type and passes the raw body, or null on an
     * I/O failure, to callback. search is inserted into the query as given, so text with & or #
     * must already be escaped to stay inside the query parameter.
     */
    public static void getPostSearch(final TIDALCallBack.TIDALResponseCallback callback, String search, String type, int limit, int offset, String countrycode) {
        if(callback != null) {

            String post = API_URL + "search?query=" + search + "&limit=" + limit + "&offset=" + offset + "&types=" + type + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Looks up an artist or album record and turns its picture or cover id into a 320x320 image
     * URL on a fixed image host; callback gets that URL or null. The country code comes from
     * MainActivity's static field. A track type still sends a request to the tracks path, but its
     * reply is not searched for an image, and callback gets null.
     */
    public static void getPostImageURL(final TIDALCallBack.TIDALResponseAlbumCoverback callback, int type, String getId) {
        if(callback != null) {

            String post;

            if(type == TIDALTYPE_ARTIST)
                post = API_URL + "artists/" + getId + "&countryCode=" + MainActivity.tidal_countryCode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else if(type == TIDALTYPE_ALBUMS)
                post = API_URL + "albums/" + getId + "&countryCode=" + MainActivity.tidal_countryCode + "&token=" + TIDALSession.TIDAL_TOKEN;
            else
                post = API_URL + "tracks/" + getId + "&countryCode=" + MainActivity.tidal_countryCode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostImageURL ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        try {
                            JSONObject jsonTrack = new JSONObject(res.body().string());

                            // Artists keep their image id in picture and albums in cover. A
                            // missing, null or empty id gives null rather than a half-built URL.
                            if(type == TIDALTYPE_ARTIST) {

                                if(!jsonTrack.isNull("picture")) {
                                    String _imageUrl = jsonTrack.getString("picture");

                                    if(_imageUrl == null || _imageUrl.length() == 0)
                                        callback.onResponse(null);
                                    else {
                                        // Hyphens in the image id become slashes, so an id
                                        // "ab-cd-ef" becomes the path "ab/cd/ef", and the final
                                        // URL ends in /ab/cd/ef/320x320.jpg.
                                        _imageUrl = _imageUrl.replace("-", "/");

                                        // The size suffix is fixed at 320x320 for both artists and
                                        // albums, and the address uses plain http.
                                        String imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
                                        callback.onResponse(imageUrl);
                                    }
                                }else
                                    callback.onResponse(null);

                            }else if (type == TIDALTYPE_ALBUMS) {

                                if(!jsonTrack.isNull("cover")) {
                                    String _imageUrl = jsonTrack.getString("cover");

                                    if(_imageUrl == null || _imageUrl.length() == 0)
                                        callback.onResponse(null);
                                    else {
                                        _imageUrl = _imageUrl.replace("-", "/");

                                        String imageUrl = "http://resources.wimpmusic.com/images/" + _imageUrl + "/320x320.jpg";
                                        callback.onResponse(imageUrl);
                                    }
                                }else
                                    callback.onResponse(null);
                            }else
                                callback.onResponse(null);

                        } catch(JSONException e) {
                            e.printStackTrace();
                            callback.onResponse(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Lists the tracks of albumId and returns them as TIDALItem objects that hold only their id,
     * in reply order; the country code is passed in as contry. A reply without items, or one that
     * is not JSON, gives null.
     */
    public static void getPostAlbumTrack(final TIDALCallBack.TIDALResponseFavoriteCallback callback, String albumId, String contry) {
        if(callback != null) {

            String post = API_URL + "albums/" + albumId + "/tracks&countryCode=" + contry + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostAlbumTrack ####    " + post);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {

                        String responseString = res.body().string();
                        ArrayList<TIDALItem> arrId = new ArrayList<TIDALItem>();

                        try {
                            JSONObject json = new JSONObject(responseString);
                            JSONArray jsonArray = json.getJSONArray("items");

                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonDetail = jsonArray.getJSONObject(i);
                                TIDALItem itemArtist = new TIDALItem();

                                // An entry without id is still added, without setId being called,
                                // so positions in the list match positions in the reply.
                                if(!jsonDetail.isNull("id")) {
                                    itemArtist.setId(jsonDetail.getString("id"));
                                }
                                arrId.add(itemArtist);
                            }

                            callback.onResponse(arrId);

                        } catch(JSONException e) {
                            callback.onResponse(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses queue, a JSON text with an items array, and posts all of its ids in one request to
     * destPlaylist at index trackCount. A null or empty queue, or queue text that is not such
     * JSON, makes callback get false at once on the calling thread. After sending, any HTTP reply
     * reports true, and only an I/O failure or missing response reports false.
     */
    public static void getPostPlaylistAlbumAdd(final TIDALCallBack.TIDALResponseBooleanCallback callback, boolean isAlbumType, String queue, String eTag, int trackCount, String destPlaylist, String countrycode) {
        if(callback != null) {

            if((queue == null || queue.length() == 0)) {
                callback.onResponse(false);
                return;
            }

            String post = API_URL + "playlists/" + destPlaylist + "/items?countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostPlaylistAlbumAdd ####    " + post);

            try {
                // Parsing happens synchronously before any request. This is why a JSON error
                // reaches callback on the caller's thread, while network results arrive on an
                // OkHttp thread.
                JSONObject jsonTrack = new JSONObject(queue);
                JSONArray jsonDetail = jsonTrack.getJSONArray("items");
                ArrayList<TIDALItem> arrItem = new ArrayList<TIDALItem>();

                for(int i = 0; i < jsonDetail.length(); i++) {
                    JSONObject jsonChiled = jsonDetail.getJSONObject(i);
                    TIDALItem item = new TIDALItem();
                    if(!jsonChiled.isNull("id"))
                        item.setId(jsonChiled.getString("id"));

                    arrItem.add(item);
                }

                String trackId = null;

                // Same comma join as getPostUserCreatePlaylistAddAlbum: ids 5 and 6 give "5,6,".
                // An empty items array leaves trackId null, so the body reads
                // trackIds=null&toIndex= followed by trackCount.
                for(int i = 0; i < arrItem.size(); i++) {
                    String strAdd = arrItem.get(i).getId() + ",";
                    if(trackId == null || trackId.length() == 0)
                        trackId = strAdd;
                    else
                        trackId += strAdd;
                }

                String postKeyValues;

                postKeyValues = "trackIds=" + trackId + "&toIndex=" + trackCount;

                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(10, TimeUnit.SECONDS);
                b.readTimeout(10, TimeUnit.SECONDS);
                b.writeTimeout(10, TimeUnit.SECONDS);
                OkHttpClient client = b.build();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body = RequestBody.create(mediaType, postKeyValues);
                // This request carries MainActivity's session id in X-Tidal-SessionId and sends no
                // If-None-Match header.
                Request request = new Request.Builder()
                        .url(post)
                        .post(body)
                        .addHeader("cache-control", "no-cache")
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("X-Tidal-SessionId", MainActivity.tidal_sessionId)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onResponse(false);
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        // Any reply, whatever its status code, gives true.
                        if(res == null)
                            callback.onResponse(false);
                        else
                            callback.onResponse(true);
                    }
                });

            } catch(JSONException e) {
                e.printStackTrace();
                callback.onResponse(false);
            }
        }
    }

    /**
     * Pages through the user's favorites of one type, with type as the segment after favorites/.
     * Unlike getPostTidalFavoriteCheck, the raw body is passed on unparsed, and limit and offset
     * come from the caller.
     */
    public static void getPostMenuMyFavorites(final TIDALCallBack.TIDALResponseCallback callback, String userid, String type, int limit, int offset, String sessionId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "users/" + userid + "/favorites/" + type + "?limit=" + limit + "&offset=" + offset + "&sessionId=" + sessionId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            DLog.i(TAG, "#### getPostMenuMyFavorites ####    " + type);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if (res == null)
                        callback.onResponse(null);
                    else {
                        String responseString = res.body().string();
                        callback.onResponse(responseString);
                    }
                }
            });
        }
    }

    /**
     * Moves the playlist item at fromIndex to toIndex. The ETag is fetched first, and the move is
     * sent as a form POST to the item's path from inside that callback, with MainActivity's
     * session id. Only status codes above 400 report false.
     */
    public static void getPostPlaylistMoveItem(final TIDALCallBack.TIDALResponseBooleanCallback callback, String playlistId, int fromIndex, int toIndex, String countrycode) {
        if(callback != null) {

            getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                @Override
                public void onResponse(String eTag, int totalNumberOfItems) {

                    // fromIndex is part of the path and toIndex is the only form field; both are
                    // ints, so nothing here needs escaping.
                    String post = API_URL + "playlists/" + playlistId + "/items/" + fromIndex + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                    String postKeyValues;
                    postKeyValues = "toIndex=" + toIndex;

                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(10, TimeUnit.SECONDS);
                    b.readTimeout(10, TimeUnit.SECONDS);
                    b.writeTimeout(10, TimeUnit.SECONDS);
                    OkHttpClient client = b.build();

                    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                    RequestBody body = RequestBody.create(mediaType, postKeyValues);
                    Request request = new Request.Builder()
                            .url(post)
                            .post(body)
                            .addHeader("cache-control", "no-cache")
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("If-None-Match", eTag)
                            .addHeader("X-Tidal-SessionId", MainActivity.tidal_sessionId)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callback.onResponse(false);
                        }

                        @Override
                        public void onResponse(Call call, Response res) throws IOException {
                            if(res == null)
                                callback.onResponse(false);
                            else {
                                String responseString = res.body().string();
                                if(res.code() > 400)
                                    callback.onResponse(false);
                                else
                                    callback.onResponse(true);
                            }
                        }
                    });
                }
            }, playlistId, countrycode);
        }
    }

    /**
     * Deletes the playlist entry at items/ followed by trackId, after fetching the ETag, and sends
     * the DELETE from inside the ETag callback. The session header uses MainActivity's value.
     * Status codes above 400 report false, any other reply true, and an I/O failure false.
     */
    public static void getPostPlaylistDeleteItem(final TIDALCallBack.TIDALResponseBooleanCallback callback, String playlistId, int trackId, String sessionId, String countrycode) {
        if(callback != null) {

            getPostPlaylistEtag(new TIDALCallBack.TIDALResponseEtagCallback() {
                @Override
                public void onResponse(String eTag, int totalNumberOfItems) {

                    String post = API_URL + "playlists/" + playlistId + "/items/" + trackId + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(10, TimeUnit.SECONDS);
                    b.readTimeout(10, TimeUnit.SECONDS);
                    b.writeTimeout(10, TimeUnit.SECONDS);
                    OkHttpClient client = b.build();

                    // The ETag goes in If-None-Match, as in the add and move requests, so the
                    // delete is tied to the playlist state that was just fetched.
                    Request request = new Request.Builder()
                            .url(post)
                            .delete(null)
                            .addHeader("cache-control", "no-cache")
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("If-None-Match", eTag)
                            .addHeader("X-Tidal-SessionId", MainActivity.tidal_sessionId)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callback.onResponse(false);
                        }

                        @Override
                        public void onResponse(Call call, Response res) throws IOException {
                            if(res == null)
                                callback.onResponse(false);
                            else {
                                String responseString = res.body().string();
                                if(res.code() > 400)
                                    callback.onResponse(false);
                                else
                                    callback.onResponse(true);
                            }
                        }
                    });
                }
            }, playlistId, countrycode);
        }
    }

    /**
     * Deletes a whole playlist by uuid with an HTTP DELETE and no ETag step; the session header
     * comes from MainActivity. Codes above 400 give false, other replies true, and an I/O failure
     * false.
     */
    public static void getPostUserCreatePlaylistDelete(final TIDALCallBack.TIDALResponseBooleanCallback callback, String uuid, String sessionId, String countrycode) {
        if(callback != null) {

            String post = API_URL + "playlists/" + uuid + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url(post)
                    .delete(null)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("X-Tidal-SessionId", MainActivity.tidal_sessionId)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(false);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(false);
                    else {
                        String responseString = res.body().string();
                        if(res.code() > 400)
                            callback.onResponse(false);
                        else
                            callback.onResponse(true);
                    }
                }
            });
        }
    }

    /**
     * Renames playlist uuid by POSTing a new title to the playlist's own path, with no ETag step;
     * playlistname is sent unescaped. Codes above 400 give false, other replies true.
     */
    public static void getPostUserEditPlaylist(final TIDALCallBack.TIDALResponseBooleanCallback callback, String uuid, String playlistname, String sessionId, String countrycode) {
        if(callback != null) {

            String post_create = API_URL + "playlists/" + uuid + "&countryCode=" + countrycode + "&token=" + TIDALSession.TIDAL_TOKEN;
            String postKeyValues_create = "title=" + playlistname;

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody body = RequestBody.create(mediaType, postKeyValues_create);
            Request request = new Request.Builder()
                    .url(post_create)
                    .post(body)
                    .addHeader("cache-control", "no-cache")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("X-Tidal-SessionId", MainActivity.tidal_sessionId)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResponse(false);
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    if(res == null)
                        callback.onResponse(false);
                    else {
                        String responseString = res.body().string();
                        if(res.code() > 400)
                            callback.onResponse(false);
                        else
                            callback.onResponse(true);
                    }
                }
            });
        }
    }

    /**
     * Sorts arrSort in place with a comparator chosen from the item type and the sort code, then
     * hands the same list object back through callback synchronously on the calling thread. A null
     * list gives callback null. A sort code that no case of the chosen type lists leaves the order
     * unchanged, and the list is still returned.
     */
    public static void getSortingArrayList(final TIDALCallBack.TIDALResponseSortingCallback callback, int nTidal_Type, int Menu_SortBy, ArrayList<TIDALItem> arrSort) {
        if(callback != null) {

            if(arrSort == null) {
                callback.onResponse(null);
            }else {
                // Each type accepts its own set of codes. Playlists sort by date or title, artists
                // by date or name, albums add artist and release-date sorts, and the final branch,
                // for tracks and every other type, adds artist and album sorts. Codes 43776 and
                // 44048 pick the same comparator in every branch.
                if (nTidal_Type == TIDALSession.TIDALTYPE_PLAYLISTS) {
                    switch (Menu_SortBy) {
                        case 43520:
                            // Collections.sort is stable, so items whose keys compare equal keep
                            // their previous relative order.
                            Collections.sort(arrSort, ASC_DATEADDED);
                            break;
                        case 43776:
                            Collections.sort(arrSort, ASC_AZ_TITLE);
                            break;
                        case 44048:
                            Collections.sort(arrSort, ASC_AZ_TITLE);
                            break;
                    }
                } else if (nTidal_Type == TIDALSession.TIDALTYPE_ARTIST) {
                    switch (Menu_SortBy) {
                        case 43520:
                            Collections.sort(arrSort, ASC_DATEADDED);
                            break;
                        case 43776:
                            Collections.sort(arrSort, ASC_AZ_NAME);
                            break;
                        case 44048:
                            Collections.sort(arrSort, ASC_AZ_NAME);
                            break;
                    }

                } else if (nTidal_Type == TIDALSession.TIDALTYPE_ALBUMS) {
                    switch (Menu_SortBy) {
                        case 43520:
                            Collections.sort(arrSort, ASC_DATEADDED);
                            break;
                        case 43776:
                            Collections.sort(arrSort, ASC_AZ_TITLE);
                            break;
                        case 44048:
                            Collections.sort(arrSort, ASC_AZ_TITLE);
                            break;
                        case 44082:
                            Collections.sort(arrSort, ASC_ARTIST);
                            break;
                        case 44100:
                            Collections.sort(arrSort, ASC_RELEASEDATA);
                            break;
                    }
                } else {
                    switch (Menu_SortBy) {
                        case 43520:
                            Collections.sort(arrSort, ASC_DATEADDED);
                            break;
                        case 43776:
                            Collections.sort(arrSort, ASC_AZ_TITLE);
                            break;
                        case 44048:
                            Collections.sort(arrSort, ASC_AZ_TITLE);
                            break;
                        case 44082:
                            Collections.sort(arrSort, ASC_ARTIST);
                            break;
                        case 44065:
                            Collections.sort(arrSort, ASC_ALBUM);
                            break;
                    }
                }

                callback.onResponse(arrSort);
            }

        }
    }

    /**
     * Orders by title using the default-locale Collator, so the comparison follows locale rules
     * for accents and case rather than raw char codes. Collator.compare throws
     * NullPointerException for a null string, so every item sorted with this comparator needs a
     * title.
     */
    private static final Comparator<TIDALItem> ASC_AZ_TITLE = new Comparator<TIDALItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(TIDALItem object1, TIDALItem object2) {
            return collator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    /**
     * Same collator ordering as ASC_AZ_TITLE but on the name field, which artist items are sorted
     * by; each item needs a non-null name.
     */
    private static final Comparator<TIDALItem> ASC_AZ_NAME = new Comparator<TIDALItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(TIDALItem object1, TIDALItem object2) {
            return collator.compare(object1.getName(), object2.getName());
        }
    };

    /**
     * Compares the created values as text through the collator, not as parsed dates. The result
     * follows date order when every string uses the same zero-padded, year-first format; a null
     * created value throws.
     */
    private static final Comparator<TIDALItem> ASC_DATEADDED = new Comparator<TIDALItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(TIDALItem object1, TIDALItem object2) {
            return collator.compare(object1.getCreated(), object2.getCreated());
        }
    };

    private static final Comparator<TIDALItem> ASC_RELEASEDATA = new Comparator<TIDALItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(TIDALItem object1, TIDALItem object2) {
            // object2 comes first in the call, which reverses the order: a later release date
            // sorts before an earlier one, so the list runs newest first.
            return collator.compare(object2.getReleaseDate(), object1.getReleaseDate());
        }
    };

    /**
     * Collator ordering on the album title of each item; every item needs a non-null album title.
     */
    private static final Comparator<TIDALItem> ASC_ALBUM = new Comparator<TIDALItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(TIDALItem object1, TIDALItem object2) {
            return collator.compare(object1.getAlbum_title(), object2.getAlbum_title());
        }
    };


    /**
     * Collator ordering on the artist name of each item, used by both the albums branch and the
     * final branch of getSortingArrayList; every item needs a non-null artist name.
     */
    private static final Comparator<TIDALItem> ASC_ARTIST = new Comparator<TIDALItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(TIDALItem object1, TIDALItem object2) {
            return collator.compare(object1.getArtist_name(), object2.getArtist_name());
        }
    };

}
