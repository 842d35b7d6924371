/*
 * Builds and queues HTTP requests for a music catalogue service. Each public method joins a path
 * to the base URL, gathers parameters and hands a Volley request to the shared queue in
 * AppController, so results reach the caller only through the supplied listeners and every method
 * returns null. Search, list and rank calls put their parameters in a map and pass it to
 * MyStringRequest with POST. The detail and playlist lookups build a GET URL by hand. Both routes
 * end in an addMoreParam overload that adds the app version, an expiry one day ahead and a token
 * derived from that expiry, which is why the constructor's context is needed.
 */
package com.music.lay.musiclay.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.gcm.GCMManager;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MusicXiamiApiClient {
    /**
     * Every path appended below begins with "/", so a base ending in a slash would produce a
     * double slash in each request URL.
     */
    private String apiBaseUrl;
    /**
     * Values for the ranking_type parameter; rankInternational sends BILLBOARD_US_SONG, so its
     * chart differs from rankSingle's on the same path.
     */
    public static final int BILLBOARD_US_SONG = 4;
    public static final int BILLBOARD = 3;
    public static final int ORICON = 2;
    /**
     * Read by both addMoreParam overloads for the app version and the certificate fingerprint on
     * every request, so it must stay valid for as long as the client is used.
     */
    private Context context;

    /**
     * Initializes the api client
     * @param baseUrl Base url of the xiami api without trailing slash
     */
    public MusicXiamiApiClient(String baseUrl,Context context) {
        this.context = context;
        apiBaseUrl = baseUrl;
    }

    /// API CALLS ///

    public String getSNSShareURL(
            Response.Listener<String> responseListener,
            Response.ErrorListener errorListener) {
        // Sends only the common version, expiry and token fields; with no retry policy set,
        // Volley's default timeout and retry count apply.
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/share?");
        String url = apiUrl.toString();
        Log.v("SNS url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        AppController.getInstance().addToRequestQueue(request);
        // The share URL is delivered to responseListener once the queued request completes, never
        // through this return value.
        return null;
    }

    public String listAlbum(
        int pageIndex,
        Response.Listener<String> responseListener,
        Response.ErrorListener errorListener) {

        return null;
    }

    public String listArtist(
            int pageIndex,
            Response.Listener<String> responseListener,
            Response.ErrorListener errorListener) {

        return null;
    }

    public String searchAlbum(String keyword, int page,
                              Response.Listener<String> responseListener,
                              Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/album?");
        String url = apiUrl.toString();
        Map<String, String> extraParams = new HashMap<String, String>();
        // Page numbers travel as decimal strings because the parameter map holds only strings;
        // page 2 becomes "2".
        extraParams.put("page", String.valueOf(page));
        extraParams.put("keyword", keyword);
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier before each
        // retry, so the first attempt waits 10000 ms and the single retry waits 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String searchSong(String key, int pageIndex,
                             Response.Listener<String> responseListener,
                             Response.ErrorListener errorListener) {
        // Any exception thrown while building or queueing is printed and swallowed, so in that
        // case neither listener is ever called.
        try {
            StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
            apiUrl.append("/song?");
            String url = apiUrl.toString();
            Log.v("data url:", url);
            Map<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("keyword", key);
            extraParams.put("page", pageIndex + "");
            addMoreParam(extraParams);
            MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                    errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, // timeout in ms
                    1, // one retry
                    1.0f));
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSongsOfAlbum(String albumId, int pageIndex,
                  Response.Listener<String> responseListener,
                  Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/song?");
        String url = apiUrl.toString();
        // The album id and page go into the POST parameters, not the URL, so they are appended to
        // the log text only to tell requests apart.
        Log.v("data url:", url + ":" + albumId + ":" + pageIndex);
        Map<String, String> extraParams = new HashMap<String, String>();
        // The same /song path serves searchSong and getSongsOfArtist; the server tells them apart
        // by which key is present: keyword, album_id or artist_id.
        extraParams.put("album_id", albumId);
        extraParams.put("page", pageIndex + "");
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String getSongsOfArtist(String artistId, int pageIndex,
                                  Response.Listener<String> responseListener,
                                  Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/song?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("artist_id", artistId);
        extraParams.put("page", pageIndex + "");
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String getAlbumsOfArtist(String artistId, int pageIndex,
                                Response.Listener<String> responseListener,
                                Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        // Shares the /album path with searchAlbum; here artist_id takes the place of keyword.
        apiUrl.append("/album?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("artist_id", artistId);
        extraParams.put("page", pageIndex + "");
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String rankAlbum(int pageIndex,
                                    Response.Listener<String> responseListener,
                                    Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        // Album ranking has its own path, whereas rankSingle and rankInternational share
        // /song/rank and differ only by the ranking_type field.
        apiUrl.append("/album/rank?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("page", String.valueOf(pageIndex));
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String rankArtist(int pageIndex,
                            Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        // The artist ranking goes to the plain /artist path with just a page number plus the
        // common fields.
        apiUrl.append("/artist?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("page", String.valueOf(pageIndex));
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String rankSingle(int pageIndex,
                                        Response.Listener<String> responseListener,
                                        Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/song/rank?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("page", String.valueOf(pageIndex));
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String rankInternational(int pageIndex,
                             Response.Listener<String> responseListener,
                             Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/song/rank?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("page", String.valueOf(pageIndex));
        // BILLBOARD_US_SONG is 4, so the request carries ranking_type=4 next to the page number.
        extraParams.put("ranking_type", String.valueOf(BILLBOARD_US_SONG));
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String searchVideo(String id,
                              Response.Listener<String> responseListener,
                              Response.ErrorListener errorListener) {
        StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
        apiUrl.append("/song/detail?");
        String url = apiUrl.toString();
        Log.v("data url:", url);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("id", id);
        addMoreParam(extraParams);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                errorListener);
        // This call starts at twice the usual timeout; with the 1.0 multiplier the single retry
        // then waits 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    public String detailSingle(
                            String songId,
                            String album_id,
                            int source,
                            Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener) {
        // GET form: source always comes straight after "?", so every later parameter, including
        // those from addMoreParam, can start with "&".
        StringBuilder queryParams = new StringBuilder(apiBaseUrl);
        queryParams.append("/detail/single?");
        queryParams.append("source=" + source);
        queryParams.append("&id=" + songId);
        // The album id is added only when it is non-null, non-empty and not "-1"; for example
        // album_id "-1" yields ".../detail/single?source=1&id=42" followed by the common fields,
        // while "7" inserts "&album_id=7" before them.
        if(album_id!=null && album_id.length()>0 && !album_id.equals("-1"))
            queryParams.append("&album_id=" + album_id);
        // This StringBuilder overload must run after source and id have been appended, because it
        // starts each field with "&" and relies on the "?" already being there.
        addMoreParam(queryParams);
        String url = queryParams.toString();
        Log.v("","url detail:"+url);
        // A StringRequest built without a method argument is sent as GET by Volley, so every
        // parameter must already be in the URL.
        StringRequest request = new StringRequest(url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    /**
     * Same GET pattern as detailSingle, with no optional album field: source and id, then the
     * common fields.
     */
    public String detailArtist(
            String artistId,
            int source,
            Response.Listener<String> responseListener,
            Response.ErrorListener errorListener) {
        StringBuilder queryParams = new StringBuilder(apiBaseUrl);
        queryParams.append("/detail/artist?");
        queryParams.append("source=" + source);
        queryParams.append("&id=" + artistId);
        addMoreParam(queryParams);
        String url = queryParams.toString();
        StringRequest request = new StringRequest(url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    /**
     * Reports a problem with an item: the id and message go as POST parameters, and exceptions are
     * handled as in searchSong.
     */
    public String reportVideo(final String msg,
                              final String id,
                              Response.Listener<String> responseListener,
                              Response.ErrorListener errorListener) {
        try {
            StringBuilder apiUrl = new StringBuilder(apiBaseUrl);
            apiUrl.append("/song/report?");
            String url = apiUrl.toString();
            Log.v("data url:", url);
            Map<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("id", id);
            extraParams.put("msg", msg);
            addMoreParam(extraParams);
            MyStringRequest request = new MyStringRequest(Request.Method.POST, extraParams, url, responseListener,
                    errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, // timeout in ms
                    1, // one retry
                    1.0f));
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same GET pattern as detailArtist, on the album detail path.
     */
    public String detailAlbum(
            String albumId,
            int source,
            Response.Listener<String> responseListener,
            Response.ErrorListener errorListener) {
        StringBuilder queryParams = new StringBuilder(apiBaseUrl);
        queryParams.append("/detail/album?");
        queryParams.append("source=" + source);
        queryParams.append("&id=" + albumId);
        addMoreParam(queryParams);
        String url = queryParams.toString();
        StringRequest request = new StringRequest(url, responseListener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in ms
                1, // one retry
                1.0f));
        AppController.getInstance().addToRequestQueue(request);
        return null;
    }

    /**
     * Unlike the other POST calls, this one leaves out the version, expiry and token fields and
     * uses a plain StringRequest with overridden body and headers.
     */
    public String addPlayList(final String playlistName,
                              final String song_id_list,
                              Response.Listener<String> responseListener,
                              Response.ErrorListener errorListener) {

        try {
            StringBuilder apiURL = new StringBuilder(apiBaseUrl);
            apiURL.append("/playlist/add_playlist");
            String apiResourceURL = apiURL.toString();

            // For POST requests Volley calls getParams to build the request body and getHeaders to
            // add headers, so the fields are read when the request is sent, not when it is built.
            StringRequest request = new StringRequest(Request.Method.POST, apiResourceURL, responseListener, errorListener) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("song_id_list", song_id_list);
                    try{
                        // URLEncoder encodes spaces as "+", which the replace turns into "%20";
                        // "My Mix" becomes "My%20Mix". If encoding throws, playlist_name is left
                        // out of the map.
                        params.put("playlist_name",URLEncoder.encode(playlistName,"UTF-8").replace("+","%20"));
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Declares the body as form-encoded to match the key/value pairs from
                    // getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSharePlayList(String playlist_id,
                              Response.Listener<String> responseListener,
                              Response.ErrorListener errorListener) {

        try {
            StringBuilder apiURL = new StringBuilder(apiBaseUrl);
            apiURL.append("/playlist/get_playlist?");
            apiURL.append("&id=" + playlist_id);
            String apiResourceURL = apiURL.toString();

            // Plain GET with only the playlist id in the URL: no common fields and Volley's
            // default retry policy.
            StringRequest request = new StringRequest(apiResourceURL,responseListener,
                errorListener);
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    // Appends the app version, expiry time and access token to the query string
    private void addMoreParam(StringBuilder sb) {
        // Each field starts with "&", so the builder must already hold "?" followed by at least
        // one parameter; detailSingle, detailArtist and detailAlbum meet this with source.
        sb.append("&version=" + GCMManager.getAppVersion(context));

        /* Validate api*/
        long expired = System.currentTimeMillis() / 1000 + 86400;
        // The expiry is the current Unix time in seconds plus 86400, one day; at 1700000000
        // seconds it is 1700086400. The token is Utils.md5 applied to the fingerprint string with
        // those decimal digits appended.
        String secret = Utils.getCertificateSHA1Fingerprint(context);
        String data = secret + expired;
        String token = Utils.md5(data);
        // The server receives the expiry in plain form beside the token, so it can rebuild the
        // same concatenation and compare.
        sb.append("&expired="+expired);
        sb.append("&token="+token);
        Log.v("api","api expired="+expired);
    }
    private void addMoreParam(Map<String,String> sb) {
        // Map form for the POST calls, with the same version, expiry and token fields; the values
        // are computed afresh on each call, so two requests can carry different expiry values.
        sb.put("version", "" + GCMManager.getAppVersion(context));

        /* Validate api*/
        long expired = System.currentTimeMillis() / 1000 + 86400;
        // The concatenation matches the StringBuilder overload exactly, so a token from either
        // route is derived the same way from its own expiry.
        String secret = Utils.getCertificateSHA1Fingerprint(context);
        String data = secret + expired;
        String token = Utils.md5(data);
        sb.put("expired",""+expired);
        sb.put("token",token);
    }
}
