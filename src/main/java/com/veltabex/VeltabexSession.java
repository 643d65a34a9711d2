/*
 * Wraps the veltabex web service and a few local settings for the rest of the app. Every request
 * URL is built by getUrl from API_URL plus the shared sign-in state in MainActivity's veltabex
 * fields. userService_login fills that state and veltabexReset clears it, so the token only
 * reaches requests built after a sign-in has finished. GETs go through getString and the form
 * POSTs other than the sign-in go through postBoolean, each on a freshly built OkHttp client; the
 * sign-in and file-URL calls add their own JSON parsing on top. Helpers for durations, search-text
 * escaping, toasts, dialogs and main-thread hand-off serve the screens that show the answers.
 */
package com.veltabex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torvovan.DLog;
import com.ixvetor.MainActivity;
import com.renlatra.TIDALCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static client of the veltabex service. Each request method returns at once and reports through
 * its callback on an OkHttp worker thread; callers move to the UI thread themselves. Reads are GETs
 * whose body is passed on as text (null on a transport failure or an HTTP error); writes are form
 * POSTs that report true when the service answers with a 2xx status.
 *
 * Every request carries app_id and, after a login, user_auth_token in its query string. The
 * service address is the one setting API_URL (system property "com.veltabex.api_url").
 */
public class VeltabexSession {

    /**
     * Log tag for the DLog lines of the GET and POST paths and of the sign-in.
     */
    private static final String TAG = "VeltabexSession";

    /**
     * Read once when the class loads; a property set afterwards is only seen if this public field
     * is assigned again.
     */
    public static String API_URL = System.getProperty("com.veltabex.api_url", "https://api.veltabex.com/v1");

    /**
     * Streaming format used when none is stored (MP3 320; see Veltabex_Menu_Settings).
     */
    public static final int DEFAULT_STREAMING_MODE = 5;

    // ------------------------------------------------------------------ preferences

    /**
     * Stores one string in its own preferences file named after the key, as TIDALSession.put does.
     * A null value removes the entry, so getValue then returns its default.
     */
    public static void put(Context mContext, String key, String value) {
        // The preferences file and the entry inside it are both named by the key, so no two keys
        // share a file.
        SharedPreferences pref = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getValue straight after this call already sees the new
        // value.
        editor.commit();
    }

    /**
     * Same one-file-per-key layout as the string put; an int stored here replaces a string stored
     * under the same key.
     */
    public static void put(Context mContext, String key, int value) {
        SharedPreferences pref = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getValue(Context mContext, String key, String dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the key holds another type, for example
        // an int from the int put; the catch turns that into the default.
        try {
            return pref.getString(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public static int getValue(Context mContext, String key, int dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        try {
            // Same guard for a key that holds a string: the default comes back instead of an
            // exception.
            return pref.getInt(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    /**
     * Forgets the signed-in user. The settings screen stores the fields right after this call, so
     * they are cleared here and the streaming modes go back to their default.
     */
    public static void veltabexReset() {
        // With the token null, getUrl leaves user_auth_token out of every request built
        // afterwards.
        MainActivity.veltabex_userId = null;
        MainActivity.veltabex_userauthtoken = null;
        MainActivity.veltabex_username = null;
        MainActivity.veltabex_userpassword = null;
        MainActivity.veltabex_user_description = null;
        MainActivity.veltabex_userLabel = null;
        MainActivity.veltabex_userHires = false;
        MainActivity.veltabex_userJson = null;
        MainActivity.veltabex_filter_id = null;
        // Both streaming modes go back to DEFAULT_STREAMING_MODE, that is 5, rather than to an
        // unset value.
        MainActivity.veltabex_streamingMode_Mobile = DEFAULT_STREAMING_MODE;
        MainActivity.veltabex_streamingMode_Wifi = DEFAULT_STREAMING_MODE;
    }

    // ------------------------------------------------------------------ text helpers

    /**
     * Escapes a search text for the query string, like TIDALSession.getEncodeURLComponent: the
     * input is trimmed and nine characters are replaced. The search calls pass the result on as
     * already encoded.
     */
    public static String getEncodeURLComponent(String string) {
        // Trimming comes first, so "  a b " is escaped as "a b" and the outer spaces never become
        // %20.
        String _string = string.trim();

        // The percent sign is replaced first; replaced later, it would turn the "%" of an earlier
        // "%20" into "%2520". Example: "a b%" becomes "a b%25" here and "a%20b%25" after the space
        // step.
        _string = _string.replaceAll("\\%", "%25");
        _string = _string.replaceAll("\\+", "%2B");
        _string = _string.replaceAll("\\ ", "%20");
        _string = _string.replaceAll("\\!", "%21");
        _string = _string.replaceAll("\\$", "%24");
        _string = _string.replaceAll("\\&", "%26");
        _string = _string.replaceAll("\\(", "%28");
        _string = _string.replaceAll("\\)", "%29");
        _string = _string.replaceAll("\\*", "%2a");

        // Characters outside these nine, such as '#' or '?', come back unchanged.
        return _string;
    }

    /**
     * Seconds as "hh:mm:ss", the form a queue item's duration takes.
     */
    public static String getDuration(long seconds) {
        // Zero and negative inputs both give the all-zero form.
        if (seconds <= 0)
            return "00:00:00";
        // Hours do not wrap at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Seconds as a list label: "m:ss", or "h:mm:ss" from one hour upward.
     */
    public static String secDuration(long seconds) {
        if (seconds <= 0)
            return "0:00";
        // 3600 itself already takes the long form, "1:00:00".
        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        // Minutes are not padded but seconds are: 75 gives "1:15" and 605 gives "10:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    // ------------------------------------------------------------------ notices

    /**
     * The notices post to the main thread themselves, so network callbacks may call them too.
     */
    public static void setToastView(final Context context, final int message) {
        // The resource string is looked up on the caller's thread; only the toast itself is
        // posted.
        showToast(context, context.getString(message), Toast.LENGTH_SHORT);
    }

    public static void setToastView(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void setToastView(final Context context, final int title, final int message) {
        // Title and message go on two lines of one short toast.
        showToast(context, context.getString(title) + "\n" + context.getString(message), Toast.LENGTH_SHORT);
    }

    public static void setToastViewLong(final Context context, final int message) {
        showToast(context, context.getString(message), Toast.LENGTH_LONG);
    }

    private static void showToast(final Context context, final String text, final int length) {
        // A new Handler on the main looper for each notice; the toast appears after the caller
        // returns, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, length).show();
            }
        });
    }

    /**
     * Wraps a reply callback so that it runs on the main thread, where the pages fill the lists
     * their adapters read. A reply that already comes on the main thread is handed on at once.
     */
    public static VeltabexCallBack.ResponseStringCallback onMainThread(final VeltabexCallBack.ResponseStringCallback callback) {
        // The thread is checked when each reply arrives, so one wrapped callback handles replies
        // from OkHttp threads as well as replies delivered directly.
        return new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(final String response) {
                // Looper identity tells whether this is the main thread; an OkHttp worker has no
                // looper, so myLooper returns null there.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResponse(response);
                    return;
                }
                // Posting keeps replies in arrival order behind any work already queued on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        };
    }

    /**
     * One-button notice dialog.
     */
    public static void setTitleMessageDialog(final Context context, final int title, final int message) {
        // The context must be able to host a dialog window, such as an activity, at the time the
        // post runs, not only at the time of the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    // ------------------------------------------------------------------ transport

    private static OkHttpClient getClient() {
        // A new client, with its own connection pool, per request. Connect, read and write may
        // each take up to 10 seconds before the call fails and the caller receives null or false.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(10, TimeUnit.SECONDS);
        b.readTimeout(10, TimeUnit.SECONDS);
        b.writeTimeout(10, TimeUnit.SECONDS);
        return b.build();
    }

    /**
     * URL of one service method with app_id and, once signed in, the user's token.
     */
    private static HttpUrl.Builder getUrl(String method, String appId) {
        // HttpUrl.parse yields a builder only when API_URL is an http or https URL; the method
        // name is joined with a single slash, so API_URL is written without a trailing slash, as
        // the default is.
        HttpUrl.Builder url = HttpUrl.parse(API_URL + "/" + method).newBuilder();
        // A null appId leaves app_id out instead of sending an empty value.
        if (appId != null)
            url.addQueryParameter("app_id", appId);
        // The token is read while the URL is built, so a request built before a sign-in completes
        // carries none.
        if (MainActivity.veltabex_userauthtoken != null)
            url.addQueryParameter("user_auth_token", MainActivity.veltabex_userauthtoken);
        return url;
    }

    private static HttpUrl.Builder getPagedUrl(String method, String appId, int offset, int limit) {
        // Offset and limit are added after app_id and the token, both as decimal text.
        return getUrl(method, appId)
                .addQueryParameter("offset", String.valueOf(offset))
                .addQueryParameter("limit", String.valueOf(limit));
    }

    /**
     * GET; the callback gets the body, or null on a transport failure or an HTTP error.
     */
    private static void getString(final VeltabexCallBack.ResponseStringCallback callback, HttpUrl url) {
        // Without a callback nothing is sent, since the answer would have no reader.
        if (callback == null)
            return;

        // Only the path is logged, so the token and the other query values stay out of the log.
        DLog.i(TAG, "#### GET ####    " + url.encodedPath());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("cache-control", "no-cache")
                .build();

        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped; callers cannot tell a transport failure from an HTTP
                // error, as both give null.
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, error statuses included, so the
                // connection is released on both branches.
                String responseString = response.body().string();
                // isSuccessful covers codes 200 to 299; for example a 404 that carries a body
                // still gives null.
                callback.onResponse(response.isSuccessful() ? responseString : null);
            }
        });
    }

    /**
     * Form POST; the callback gets true for a 2xx answer.
     */
    private static void postBoolean(final VeltabexCallBack.ResponseBooleanCallback callback, HttpUrl url, FormBody body) {
        // Unlike getString, a null callback does not stop the request; only its result is dropped.
        DLog.i(TAG, "#### POST ####    " + url.encodedPath());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("cache-control", "no-cache")
                .post(body)
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onResponse(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so it is closed here to release the connection before
                // the callback runs.
                response.body().close();
                if (callback != null)
                    callback.onResponse(response.isSuccessful());
            }
        });
    }

    /**
     * Lets the streaming reports pass a TIDAL boolean callback; the result is handed on unchanged,
     * and a null callback still sends the request.
     */
    private static void postBoolean(final TIDALCallBack.TIDALResponseBooleanCallback callback, HttpUrl url, FormBody body) {
        postBoolean(new VeltabexCallBack.ResponseBooleanCallback() {
            @Override
            public void onResponse(boolean response) {
                if (callback != null)
                    callback.onResponse(response);
            }
        }, url, body);
    }

    /**
     * Ids of the items, comma separated.
     */
    private static String getIds(ArrayList<VeltabexItem> items) {
        StringBuilder ids = new StringBuilder();
        for (VeltabexItem item : items) {
            // Items without an id are skipped: ids "7", null and "9" give "7,9", while an empty
            // list, or one whose ids are all null, gives "".
            if (item.getId() == null)
                continue;
            // The comma goes only between ids, never first or last.
            if (ids.length() > 0)
                ids.append(',');
            ids.append(item.getId());
        }
        return ids.toString();
    }

    /**
     * cellType of the item a favourite call is about: 2 artist, 3 track, any other an album.
     */
    private static String getFavoriteType(int cellType) {
        // For example cellType 3 gives "tracks", while 0, 1 or any other value not handled above
        // gives "albums".
        if (cellType == 2)
            return "artists";
        if (cellType == 3)
            return "tracks";
        return "albums";
    }

    // ------------------------------------------------------------------ user

    /**
     * Signs in. On success the user's id, token, plan label, hi-res right and description are kept
     * in MainActivity's veltabex fields and the callback gets true; a refused sign-in, an unreadable
     * answer or a transport failure gives false.
     */
    public static void userService_login(final VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                         final String username, final String password, String deviceUuid) {
        // Without a callback no request is sent.
        if (callback == null)
            return;
        // Missing credentials are answered at once on the caller's own thread, not on an OkHttp
        // thread, and nothing is sent.
        if (username == null || password == null) {
            callback.onResponse(false);
            return;
        }

        // A null device uuid goes out as an empty string, so the field is always in the form.
        FormBody body = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .add("device_uuid", deviceUuid == null ? "" : deviceUuid)
                .build();

        // Built with getUrl, so a token kept from an earlier sign-in is sent along with this one.
        Request request = new Request.Builder()
                .url(getUrl("user/login", appId).build())
                .addHeader("cache-control", "no-cache")
                .post(body)
                .build();

        // Only the user name is logged, never the password.
        DLog.i(TAG, "#### userService_login ####    " + username);

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResponse(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that it is closed on the error
                // branch too.
                String responseString = response.body().string();
                // Any status outside 2xx, a refused sign-in included, gives false without parsing.
                if (!response.isSuccessful()) {
                    callback.onResponse(false);
                    return;
                }
                try {
                    // The "user" object, "user_auth_token" and the user's "id" are required:
                    // org.json throws JSONException when one is missing, and that leads to false.
                    JSONObject json = new JSONObject(responseString);
                    JSONObject user = json.getJSONObject("user");

                    MainActivity.veltabex_userauthtoken = json.getString("user_auth_token");
                    MainActivity.veltabex_userJson = user;
                    MainActivity.veltabex_userId = user.getString("id");
                    // The name and password kept are the ones this call sent, not values from the
                    // answer.
                    MainActivity.veltabex_username = username;
                    MainActivity.veltabex_userpassword = password;
                    // Label and description stay null when the answer lacks them; hires falls back
                    // to false.
                    MainActivity.veltabex_userLabel = user.optString("label", null);
                    MainActivity.veltabex_user_description = user.optString("description", null);
                    MainActivity.veltabex_userHires = user.optBoolean("hires", false);
                } catch (JSONException e) {
                    callback.onResponse(false);
                    return;
                }
                // True is reported only after all the fields above have been assigned.
                callback.onResponse(true);
            }
        });
    }

    // ------------------------------------------------------------------ catalogue

    public static void albumService_getFeatured(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                                String type, String genreId, int offset, int limit) {
        // type is always sent; genre_id only when one is given.
        HttpUrl.Builder url = getPagedUrl("album/getFeatured", appId, offset, limit).addQueryParameter("type", type);
        if (genreId != null)
            url.addQueryParameter("genre_id", genreId);
        getString(callback, url.build());
    }

    public static void playlistService_getFeatured(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                                   String type, String genreId, int offset, int limit) {
        HttpUrl.Builder url = getPagedUrl("playlist/getFeatured", appId, offset, limit).addQueryParameter("type", type);
        if (genreId != null)
            url.addQueryParameter("genre_id", genreId);
        getString(callback, url.build());
    }

    public static void albumService_get(VeltabexCallBack.ResponseStringCallback callback, String appId, String albumId) {
        // A single album, so the URL has no offset or limit.
        getString(callback, getUrl("album/get", appId).addQueryParameter("album_id", albumId).build());
    }

    /**
     * extra names the lists to include ("albums", "tracks" or both, comma separated).
     */
    public static void artistService_get(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                         String artistId, String extra, int offset, int limit) {
        HttpUrl.Builder url = getPagedUrl("artist/get", appId, offset, limit).addQueryParameter("artist_id", artistId);
        // Without extra the request names no lists to include.
        if (extra != null)
            url.addQueryParameter("extra", extra);
        getString(callback, url.build());
    }

    public static void artistService_getSimilarartists(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                                       String artistId, int offset, int limit) {
        // The path is spelt "getSimilarArtists"; the path, not the Java method's name, is what the
        // service receives.
        getString(callback, getPagedUrl("artist/getSimilarArtists", appId, offset, limit)
                .addQueryParameter("artist_id", artistId).build());
    }

    /**
     * The three searches take the query as already encoded by getEncodeURLComponent.
     */
    public static void albumService_search(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                           String query, int offset, int limit) {
        // addEncodedQueryParameter keeps the escapes from getEncodeURLComponent as they are, so
        // "a%20b" reaches the service as one encoded space and not as "%2520".
        getString(callback, getPagedUrl("album/search", appId, offset, limit).addEncodedQueryParameter("query", query).build());
    }

    public static void trackService_search(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                           String query, int offset, int limit) {
        getString(callback, getPagedUrl("track/search", appId, offset, limit).addEncodedQueryParameter("query", query).build());
    }

    public static void artistService_search(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                            String query, int offset, int limit) {
        getString(callback, getPagedUrl("artist/search", appId, offset, limit).addEncodedQueryParameter("query", query).build());
    }

    // ------------------------------------------------------------------ favourites and purchases

    public static void favoriteService_getUserFavorites(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                                        String type, int offset, int limit) {
        // type selects which favourites list the page holds.
        getString(callback, getPagedUrl("favorite/getUserFavorites", appId, offset, limit)
                .addQueryParameter("type", type).build());
    }

    /**
     * The ids of all favourites: {"albums":[…],"tracks":[…],"artists":[…]}.
     */
    public static void getPostFavoriteCheck(VeltabexCallBack.ResponseStringCallback callback, String appId) {
        // No paging parameters; the answer carries all the ids in one body.
        getString(callback, getUrl("favorite/getUserFavoriteIds", appId).build());
    }

    public static void favoriteService_create(VeltabexCallBack.ResponseBooleanCallback callback, int cellType,
                                              String appId, String id) {
        // The item's cellType becomes the form's type through getFavoriteType.
        postBoolean(callback, getUrl("favorite/create", appId).build(), new FormBody.Builder()
                .add("type", getFavoriteType(cellType))
                .add("id", id)
                .build());
    }

    public static void favoriteService_delete(VeltabexCallBack.ResponseBooleanCallback callback, int cellType,
                                              String appId, String id) {
        // Same form as favoriteService_create; only the path differs.
        postBoolean(callback, getUrl("favorite/delete", appId).build(), new FormBody.Builder()
                .add("type", getFavoriteType(cellType))
                .add("id", id)
                .build());
    }

    /**
     * Answers with both the purchased albums and the purchased tracks.
     */
    public static void purchaseService_getUserPurchases(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                                        int offset, int limit) {
        // Paged, with no type parameter, since albums and tracks come back together.
        getString(callback, getPagedUrl("purchase/getUserPurchases", appId, offset, limit).build());
    }

    // ------------------------------------------------------------------ playlists

    public static void playlistService_getUserPlaylists(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                                        String userId, int offset, int limit) {
        HttpUrl.Builder url = getPagedUrl("playlist/getUserPlaylists", appId, offset, limit);
        // user_id is left out when null.
        if (userId != null)
            url.addQueryParameter("user_id", userId);
        getString(callback, url.build());
    }

    public static void playlistService_get(VeltabexCallBack.ResponseStringCallback callback, String appId,
                                           String playlistId, String extra, int offset, int limit) {
        HttpUrl.Builder url = getPagedUrl("playlist/get", appId, offset, limit).addQueryParameter("playlist_id", playlistId);
        // As in artistService_get, extra is sent only when given.
        if (extra != null)
            url.addQueryParameter("extra", extra);
        getString(callback, url.build());
    }

    public static void playlistService_create(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                              String name, String trackId) {
        // A null trackId is sent as an empty track_ids field.
        postBoolean(callback, getUrl("playlist/create", appId).build(), new FormBody.Builder()
                .add("name", name)
                .add("track_ids", trackId == null ? "" : trackId)
                .build());
    }

    public static void playlistService_create(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                              String name, ArrayList<VeltabexItem> tracks) {
        // Ids joined by getIds; a list without any id produces the same request as a null trackId.
        playlistService_create(callback, appId, name, getIds(tracks));
    }

    public static void playlistService_addTracks(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                                 String playlistId, String trackId) {
        // A null trackId is sent as an empty track_ids field, as in playlistService_create.
        postBoolean(callback, getUrl("playlist/addTracks", appId).build(), new FormBody.Builder()
                .add("playlist_id", playlistId)
                .add("track_ids", trackId == null ? "" : trackId)
                .build());
    }

    public static void playlistService_addTracks(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                                 String playlistId, ArrayList<VeltabexItem> tracks) {
        // Same joining through getIds as the list form of playlistService_create.
        playlistService_addTracks(callback, appId, playlistId, getIds(tracks));
    }

    /**
     * Removes one entry of a playlist, named by its playlist_track_id.
     */
    public static void playlistService_deleteTracks(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                                    String playlistId, String playlistTrackId) {
        // The field takes a playlist entry id, not a track id; one entry is named per call.
        postBoolean(callback, getUrl("playlist/deleteTracks", appId).build(), new FormBody.Builder()
                .add("playlist_id", playlistId)
                .add("playlist_track_ids", playlistTrackId)
                .build());
    }

    public static void playlistService_delete(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                              String playlistId) {
        // Only the playlist id is sent.
        postBoolean(callback, getUrl("playlist/delete", appId).build(), new FormBody.Builder()
                .add("playlist_id", playlistId)
                .build());
    }

    /**
     * Renames a playlist (the name is spelt as the callers call it).
     */
    public static void playlistSerivce_update(VeltabexCallBack.ResponseBooleanCallback callback, String appId,
                                              String playlistId, String name) {
        // The new name travels in the form, next to the playlist id.
        postBoolean(callback, getUrl("playlist/update", appId).build(), new FormBody.Builder()
                .add("playlist_id", playlistId)
                .add("name", name)
                .build());
    }

    // ------------------------------------------------------------------ streaming

    /**
     * Asks for the address of a track's file in one of the formats 27, 7, 6 or 5. The callback gets
     * the bare URL, or null when there is none.
     */
    public static void track_getFileUrl(final VeltabexCallBack.ResponseStringCallback callback, String appId,
                                        int formatId, String trackId) {
        // Without a callback nothing is sent; this check is what stops the request, because the
        // inner callback passed to getString is never null.
        if (callback == null)
            return;

        getString(new VeltabexCallBack.ResponseStringCallback() {
            @Override
            public void onResponse(String response) {
                String url = null;
                // A null from getString, after a transport failure or an HTTP error, is passed on
                // without parsing.
                if (response != null) {
                    try {
                        // An unreadable body or one without "url" throws JSONException, which
                        // leads to null.
                        url = new JSONObject(response).getString("url");
                    } catch (JSONException e) {
                        url = null;
                    }
                }
                // Runs on the OkHttp thread that getString's reply came on.
                callback.onResponse(url);
            }
        }, getUrl("track/getFileUrl", appId)
                .addQueryParameter("track_id", trackId)
                .addQueryParameter("format_id", String.valueOf(formatId))
                .build());
    }

    public static void reportStreamingStart(TIDALCallBack.TIDALResponseBooleanCallback callback, String trackId) {
        // The app id is the fixed string written in this call, not one passed by the caller; a
        // null trackId goes out as an empty field.
        postBoolean(callback, getUrl("track/reportStreamingStart", "YOUR_VELTABEX_APP_ID").build(), new FormBody.Builder()
                .add("track_id", trackId == null ? "" : trackId)
                .build());
    }

    public static void reportStreamingEnd(TIDALCallBack.TIDALResponseBooleanCallback callback, String trackId, int duration) {
        // duration is sent as decimal text of the int the caller gives, next to the same track_id
        // field as the start report.
        postBoolean(callback, getUrl("track/reportStreamingEnd", "YOUR_VELTABEX_APP_ID").build(), new FormBody.Builder()
                .add("track_id", trackId == null ? "" : trackId)
                .add("duration", String.valueOf(duration))
                .build());
    }
}
