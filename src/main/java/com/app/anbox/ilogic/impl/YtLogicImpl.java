/*
 * Each public method builds a YouTube Data API URL on a worker thread and fetches it through
 * getYtData, which answers a daily-limit 403 by retrying with other keys. Video lists take two
 * calls: getVideoList reads the video ids from a search or playlistItems page, then asks the
 * videos endpoint for their details. Playlist searches are parsed straight from the search answer,
 * and getMusicDetail scrapes a watch page for a stream URL. Results pass on the worker thread
 * through nested CallBackListeners to the one from toHandler, and artist searches are handed to
 * another source's logic.
 */
package com.app.anbox.ilogic.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.anbox.datafrom.YouTubeFrom;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.http.HttpTool;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.jsonparse.YouTubeJsonParse;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.YTTool;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * INetLogic of source 5, the videos. Lists come from the YouTube Data API with YTTool's key and
 * search settings; the pageToken argument of each method is the API's page token, and a result
 * carries "page_token" only when a next page exists. As in the other implementations, each call
 * runs on its own thread and answers through a Handler on the calling thread.
 */
public class YtLogicImpl implements INetLogic {

    /**
     * Message codes that tell handleMessage whether msg.obj is an ErrorInfo or a result map.
     */
    private final int ERROR = 0;
    private final int COMPLETE = 1;

    private final String TAG = "YtLogicImpl";

    /**
     * Page size sent with every list request, and also with the videos call.
     */
    private final int MAX_RESULTS = 25;

    /**
     * YTTool.getKey picks one of the keys at random, so a key not tried yet is looked for among
     * this many draws.
     */
    private final int KEY_DRAWS = 100;

    /**
     * new Handler() binds to the looper of the calling thread. The public methods must therefore
     * be called on a thread with a looper, such as the main thread, and answers arrive there.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler(final CallBackListener listener) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ERROR:
                        // A null listener is allowed: the work still runs and its result is
                        // dropped.
                        if (listener != null) {
                            listener.onError((ErrorInfo) msg.obj);
                        }
                        break;
                    case COMPLETE:
                        if (listener != null) {
                            // Unchecked cast: every COMPLETE message carries the HashMap given to
                            // toHandler's onComplete.
                            listener.onComplete((HashMap<String, Object>) msg.obj);
                        }
                        break;
                }
            }
        };
    }

    /**
     * A listener of the worker thread that posts each outcome to the handler.
     */
    private CallBackListener toHandler(final Handler handler) {
        // The worker threads talk only to this listener, so no nested callback touches the
        // caller's listener off the caller's thread.
        return new CallBackListener() {
            @Override
            public void onComplete(HashMap<String, Object> data) {
                Message msg = handler.obtainMessage();
                msg.what = COMPLETE;
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ErrorInfo error) {
                Message msg = handler.obtainMessage();
                msg.what = ERROR;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Sets the stream of the chosen quality (YTTool.getQuality) from the video's watch page as the
     * model's los, or the first playable stream when that quality is not offered.
     */
    @Override
    public void getMusicDetail(final Context context, final MusicModel model, CallBackListener listener) {
        // The handler is created here, on the calling thread, before the worker starts; created
        // inside run, it would have no looper and throw.
        final CallBackListener callBack = toHandler(getHandler(listener));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once before the fetch, so the quality setting in force at the call is the
                // one matched.
                final String quality = YTTool.getInstance().getQuality(context);
                String url = String.format(YouTubeFrom.URL_VIDEO_LOS, model.getMusicId());
                LOG.v(TAG, "getMusicDetail URL:" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        callBack.onError(error);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        // A null body, or a page without a usable stream, gives null and so a
                        // PARSE_ERROR.
                        String los = parseLos((String) values.get("data_key"), quality);
                        if (los != null) {
                            model.setLos(los);
                            // The answer is the same model object, now with its los set.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", model);
                            callBack.onComplete(map);
                        } else {
                            callBack.onError(new ErrorInfo(ErrorCode.PARSE_ERROR, "no playable stream"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads url_encoded_fmt_stream_map out of the page's ytplayer.config. A stream with a ciphered
     * signature ("s") needs the signature service, whose contract is not known, so it is passed
     * over.
     */
    private String parseLos(String page, String quality) {
        if (page == null) {
            return null;
        }
        // Two regex steps: the first isolates the player config text, and the second picks out the
        // part holding the stream map, which is wrapped in braces so it parses as a JSON object.
        Matcher dataMatcher = Pattern.compile(YouTubeFrom.kRegex_data).matcher(page);
        if (!dataMatcher.find()) {
            return null;
        }
        Matcher videoMatcher = Pattern.compile(YouTubeFrom.kRegex_GetVideo).matcher(dataMatcher.group(1));
        if (!videoMatcher.find()) {
            return null;
        }
        String los = null;
        try {
            String streamMap = new JSONObject("{" + videoMatcher.group(1) + "}").getString("url_encoded_fmt_stream_map");
            // The map lists streams separated by commas, each a URL-encoded query string;
            // "quality=medium&url=..." yields the params quality and url after decoding.
            for (String stream : streamMap.split(",")) {
                HashMap<String, String> params = new HashMap<>();
                for (String pair : stream.split("&")) {
                    int index = pair.indexOf('=');
                    // index > 0 drops pairs with no '=' or with an empty name.
                    if (index > 0) {
                        params.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
                    }
                }
                String url = params.get("url");
                if (url == null || params.containsKey("s")) {
                    continue;
                }
                // A plain "sig" value is carried over onto the URL as its signature parameter.
                if (params.containsKey("sig")) {
                    url = url + "&signature=" + params.get("sig");
                }
                // An exact quality match returns at once; otherwise the first usable stream is
                // kept as the fallback. With streams hd720 then medium, quality "medium" returns
                // the second and "small" returns the first.
                if (quality.equals(params.get("quality"))) {
                    return url;
                }
                if (los == null) {
                    los = url;
                }
            }
        } catch (Exception e) {
            // A parse failure midway still returns whatever fallback was found before it.
            e.printStackTrace();
        }
        return los;
    }

    /**
     * One page of the playlist's videos. The album's musicList holds every page fetched so far
     * (the first page when pageToken is null), and the album itself is the answer.
     */
    @Override
    public void getAlbumDetail(final Context context, final AlbumModel albumModel, final String pageToken, CallBackListener listener) {
        final CallBackListener callBack = toHandler(getHandler(listener));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = YTTool.getInstance().getKey(context);
                // The key is drawn once and passed on, so getYtData knows which "key=" value to
                // swap on a limit answer.
                String url = String.format(YouTubeFrom.URL_YOUTUBE_PALYLIST_CONTENTS, albumModel.getAlbumId(), key, MAX_RESULTS);
                if (pageToken != null) {
                    url = url + "&pageToken=" + pageToken;
                }
                LOG.v(TAG, "getAlbumDetail URL:" + url);
                getVideoList(context, url, key, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        callBack.onError(error);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        ArrayList<MusicModel> musicList = new ArrayList<>();
                        // Earlier pages are kept only when paging on. A null pageToken starts the
                        // list afresh and drops the songs of any earlier fetch.
                        if (pageToken != null && albumModel.getMusicList() != null) {
                            musicList.addAll(albumModel.getMusicList());
                        }
                        // Each video is stamped with this album's id and name before it is
                        // appended.
                        for (MusicModel model : (ArrayList<MusicModel>) values.get("data_key")) {
                            model.setAlbumId(albumModel.getAlbumId());
                            model.setAlbumName(albumModel.getAlbumName());
                            musicList.add(model);
                        }
                        albumModel.setMusicList(musicList);
                        // The same map keeps the "page_token" set by getVideoList, so the caller
                        // can ask for the next page.
                        values.put("data_key", albumModel);
                        callBack.onComplete(values);
                    }
                });
            }
        }).start();
    }

    @Override
    public void searchMusic(final Context context, final String keyWord, final String pageToken, CallBackListener listener) {
        final CallBackListener callBack = toHandler(getHandler(listener));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = YTTool.getInstance().getKey(context);
                // A video search, so the duration setting is added to the URL.
                String url = getSearchUrl(context, keyWord, key, "video", pageToken);
                LOG.v(TAG, "searchMusic URL:" + url);
                getVideoList(context, url, key, callBack);
            }
        }).start();
    }

    @Override
    public void searchAlbum(Context context, String keyWord, String pageToken, CallBackListener listener) {
        // Albums of this source are playlists.
        searchPlaylist(context, keyWord, pageToken, listener);
    }

    /**
     * The video source has no artists of its own: the search goes to the source that
     * YTTool.getYtArtist names.
     */
    @Override
    public void searchArtist(Context context, String keyWord, String pageToken, CallBackListener listener) {
        LogicFactory.getInstance().getLogicBySource(YTTool.getInstance().getYtArtist(context))
                .searchArtist(context, keyWord, pageToken, listener);
    }

    @Override
    public void getArtistAlbum(Context context, ArtistModel model, String pageToken, CallBackListener listener) {
        // An artist's albums are the playlists found by searching for the artist's name.
        searchPlaylist(context, model.getArtistName(), pageToken, listener);
    }

    @Override
    public void getRelate(final Context context, final MusicModel model, final String pageToken, CallBackListener listener) {
        final CallBackListener callBack = toHandler(getHandler(listener));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = YTTool.getInstance().getKey(context);
                // The region comes from YTTool, and the results are limited to videos.
                String url = String.format(YouTubeFrom.URL_YOUTUBE_RELATE, model.getMusicId(), key, MAX_RESULTS,
                        YTTool.getInstance().getRegion(context)) + "&type=video";
                if (pageToken != null) {
                    url = url + "&pageToken=" + pageToken;
                }
                LOG.v(TAG, "getRelate URL:" + url);
                getVideoList(context, url, key, callBack);
            }
        }).start();
    }

    private void searchPlaylist(final Context context, final String keyWord, final String pageToken, CallBackListener listener) {
        final CallBackListener callBack = toHandler(getHandler(listener));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = YTTool.getInstance().getKey(context);
                String url = getSearchUrl(context, keyWord, key, "playlist", pageToken);
                LOG.v(TAG, "searchPlaylist URL:" + url);
                // Each request starts a fresh set of tried keys, so a key that hit the limit
                // before is tried again on the next request.
                getYtData(context, url, key, new HashSet<String>(), new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        callBack.onError(error);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String dataString = (String) values.get("data_key");
                        ArrayList<AlbumModel> dataList = YouTubeJsonParse.parseSearchAlbumData(dataString);
                        // A null from the parser is reported as PARSE_ERROR; an empty list counts
                        // as success.
                        if (dataList != null) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", dataList);
                            putPageToken(map, dataString);
                            callBack.onComplete(map);
                        } else {
                            callBack.onError(new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * type is "video" or "playlist"; the length setting applies to videos only.
     */
    private String getSearchUrl(Context context, String keyWord, String key, String type, String pageToken) {
        YTTool ytTool = YTTool.getInstance();
        // The keyword is URL-encoded with the platform's default charset by the one-argument
        // URLEncoder.encode. Region, order and publishedAfter come from YTTool's settings.
        String url = String.format(YouTubeFrom.URL_YOUTUBE_SEARCH, URLEncoder.encode(keyWord), key, MAX_RESULTS, ytTool.getRegion(context))
                + "&type=" + type
                + "&order=" + ytTool.getOrder(context)
                + "&publishedAfter=" + ytTool.getPublishedAfterTime(context);
        if (type.equals("video")) {
            url = url + "&videoDuration=" + ytTool.getLength(context);
        }
        if (pageToken != null) {
            url = url + "&pageToken=" + pageToken;
        }
        return url;
    }

    /**
     * Takes the video ids of a search or playlistItems page and answers their details from the
     * videos call, on the worker thread: the list under "data_key", and "page_token".
     */
    private void getVideoList(final Context context, String url, String key, final CallBackListener listener) {
        getYtData(context, url, key, new HashSet<String>(), new CallBackListener() {
            @Override
            public void onError(ErrorInfo error) {
                listener.onError(error);
            }

            @Override
            public void onComplete(HashMap<String, Object> values) {
                String dataString = (String) values.get("data_key");
                final HashMap<String, Object> map = new HashMap<>();
                ArrayList<String> ids = new ArrayList<>();
                try {
                    JSONArray items = new JSONObject(dataString).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Search results carry "id" as an object holding videoId. Any other row
                        // takes its id from snippet.resourceId, as playlistItems rows do.
                        if (item.has("id") && item.get("id") instanceof JSONObject) {
                            ids.add(item.getJSONObject("id").getString("videoId"));
                        } else {
                            ids.add(item.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId"));
                        }
                    }
                    // Read before the details call, so the token returned is that of the list
                    // page, not of the videos answer.
                    putPageToken(map, dataString);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错"));
                    return;
                }
                // An empty page skips the videos call and answers an empty list, with whatever
                // page token was found.
                if (ids.isEmpty()) {
                    map.put("data_key", new ArrayList<MusicModel>());
                    listener.onComplete(map);
                    return;
                }
                // A new key is drawn for the second call, and it may differ from the one used for
                // the list.
                String key = YTTool.getInstance().getKey(context);
                // The ids are joined by commas into a single videos request; with MAX_RESULTS at
                // 25, one page of ids fits one request.
                String url = String.format(YouTubeFrom.URL_YOUTUBE_VIDEO_INFO, TextUtils.join(",", ids), key, MAX_RESULTS);
                LOG.v(TAG, "videos URL:" + url);
                getYtData(context, url, key, new HashSet<String>(), new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        // The order and number of the models follow the videos answer.
                        ArrayList<MusicModel> dataList = YouTubeJsonParse.parseMusicDetailData((String) values.get("data_key"));
                        if (dataList != null) {
                            map.put("data_key", dataList);
                            listener.onComplete(map);
                        } else {
                            listener.onError(new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错"));
                        }
                    }
                });
            }
        });
    }

    private void putPageToken(HashMap<String, Object> map, String dataString) {
        try {
            JSONObject json = new JSONObject(dataString);
            // An empty token counts as none, so "page_token" is absent on the last page.
            if (json.has("nextPageToken") && json.getString("nextPageToken").length() > 0) {
                map.put("page_token", json.getString("nextPageToken"));
            }
        } catch (JSONException e) {
            // A body that is not JSON only leaves the token out.
            e.printStackTrace();
        }
    }

    /**
     * Fetches an API url made with key. A 403 daily-limit answer (YTTool.overLimit on the answer's
     * body, which HttpTool hands on as the error message) is asked again with a key not tried
     * yet; with none left, that error stands.
     */
    private void getYtData(final Context context, final String url, final String key, final HashSet<String> triedKeys,
                           final CallBackListener listener) {
        // The set is shared through the recursion, so each key is tried at most once per request.
        triedKeys.add(key);
        HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
            @Override
            public void onError(ErrorInfo error) {
                boolean overLimit = false;
                // Only a 403 is inspected. Its message is HttpTool's copy of the response body,
                // parsed as JSON for YTTool.overLimit; a body that is not JSON leaves overLimit
                // false.
                if (error.getErrorCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    try {
                        overLimit = YTTool.getInstance().overLimit(new JSONObject(error.getErrorMessage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (overLimit) {
                    LOG.e(TAG, "over limit, key:" + key);
                    // If keys A and B have been tried and all 100 draws return only A or B, the
                    // loop ends and the 403 is reported, even when a third key exists that was
                    // never drawn.
                    for (int i = 0; i < KEY_DRAWS; i++) {
                        String newKey = YTTool.getInstance().getKey(context);
                        if (!triedKeys.contains(newKey)) {
                            // The retry rewrites the same URL, swapping "key=old" for "key=new",
                            // and recurses on this worker thread. The original listener is passed
                            // on, so only the final outcome reaches it.
                            getYtData(context, url.replace("key=" + key, "key=" + newKey), newKey, triedKeys, listener);
                            return;
                        }
                    }
                }
                listener.onError(error);
            }

            @Override
            public void onComplete(HashMap<String, Object> values) {
                listener.onComplete(values);
            }
        });
    }

}
