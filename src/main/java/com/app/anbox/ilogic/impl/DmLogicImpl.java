/*
 * Implements the online music operations for one source. It builds request URLs, fetches them with
 * HttpTool on a fresh background thread, and parses the text with DuomiJsonParse. Results return
 * through a per-call Handler from getHandler. On success the worker posts a COMPLETE message whose
 * object is a map holding the parsed model under "data_key"; on failure it posts an ERROR message
 * carrying an ErrorInfo. Because that Handler is built on the calling thread, the listener runs on
 * the caller's Looper thread, not on the network thread. getMusicDetail makes no network call and
 * only fills in the play URL.
 */
package com.app.anbox.ilogic.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.anbox.datafrom.DuomiFrom;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.http.HttpTool;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.jsonparse.DuomiJsonParse;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.LOG;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class DmLogicImpl implements INetLogic {

    /**
     * Message codes used on both sides: the posting code sets them as what, and handleMessage
     * dispatches on them.
     */
    private final int ERROR = 0;
    private final int COMPLETE = 1;

    private final String TAG = "DmLogicImpl";

    /**
     * Builds a Handler bound to the Looper of the thread that calls it, so it must be called where
     * a Looper exists, such as the main thread. On a plain worker thread the no-argument Handler
     * constructor throws. Each request gets its own Handler bound to its own listener, so
     * concurrent requests never deliver to each other's listeners.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler(final CallBackListener listener) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ERROR:
                        // With a null listener the result is dropped silently, so the request runs
                        // without anyone hearing back.
                        if (listener != null) {
                            if (msg.obj != null) {
                                listener.onError((ErrorInfo) msg.obj);
                            } else {
                                listener.onError(null);
                            }
                        }
                        break;
                    case COMPLETE:
                        if (listener != null) {
                            // COMPLETE objects are cast to a map, so anything posted with this
                            // code must be a HashMap of String to Object.
                            if (msg.obj != null) {
                                listener.onComplete((HashMap<String, Object>) msg.obj);
                            } else {
                                listener.onComplete(null);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Runs without a thread or network call but still answers through the Handler, so the listener
     * fires later on the Looper, not inside this call. A model without an id comes back unchanged
     * as a success; only a null model produces a parse error.
     */
    @Override
    public void getMusicDetail(Context context, final MusicModel musicModel, final CallBackListener listener) {
        Handler handler = getHandler(listener);
        Message msg = handler.obtainMessage();
        if (musicModel != null) {
            if (musicModel.getMusicId() != null) {
                // Formats the id into the play URL template and stores the result on the same
                // model object, so the caller's model is changed in place.
                musicModel.setLos(String.format(DuomiFrom.URL_MUISC_PLAY, musicModel.getMusicId()));
            }

            msg.what = COMPLETE;
            HashMap<String, Object> map = new HashMap<>();
            map.put("data_key", musicModel);
            msg.obj = map;
        } else {
            msg.what = ERROR;
            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
        }
        handler.sendMessage(msg);
    }

    /**
     * Fetches an album's song list by its id and passes the caller's model to the parser together
     * with the response text. A null from the parser is reported as PARSE_ERROR.
     */
    @Override
    public void getAlbumDetail(Context context, final AlbumModel albumModel, String pageToken, final CallBackListener listener) {
        // Created here on the caller's thread before the worker starts, which is what routes the
        // callbacks back to the caller's Looper; moving it into run() would make the constructor
        // throw.
        final Handler handler = getHandler(listener);
        // The fetch and the parse run off the calling thread, so the caller's thread never blocks
        // on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://v5.pc.duomi.com/singer-ajaxsinger-albumsongs?id=%s&pi=1&pz=200&_=280893235&lckey=YOUR_LCKEY", albumModel.getAlbumId());
                LOG.e(TAG, "getAlbumDetail URL:" + url);
                // Whichever thread HttpTool calls back on, the Handler moves the outcome to the
                // caller's thread, so only the parse runs away from it.
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        // Network failures are forwarded unchanged: the ErrorInfo from HttpTool
                        // becomes the message object.
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        // The raw response body arrives under the same "data_key" key that this
                        // class uses for its own results.
                        String dataString = (String) values.get("data_key");
                        AlbumModel dataModel = DuomiJsonParse.parseAlbumDetailData(albumModel, dataString);
                        Message msg = handler.obtainMessage();
                        if (dataModel != null) {
                            msg.what = COMPLETE;
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", dataModel);
                            msg.obj = map;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Searches songs by keyword and delivers an ArrayList of MusicModel under "data_key". An empty
     * list still counts as success; only a null from the parser becomes PARSE_ERROR.
     */
    @Override
    public void searchMusic(final Context context, final String keyWord, final String pageToken, final CallBackListener listener) {
        final Handler handler = getHandler(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Percent-encodes the keyword so spaces and non-ASCII text survive in the query,
                // for example "a b" becomes "a+b". The one-argument URLEncoder.encode uses the
                // platform default charset.
                String url = String.format(DuomiFrom.URL_SEARCH, URLEncoder.encode(keyWord));
                LOG.v(TAG, "searchMusic URL:" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String dataString = (String) values.get("data_key");
                        ArrayList<MusicModel> dataList = DuomiJsonParse.parseSearchMusicData(dataString);
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataList;

                            // The list is wrapped in a map because the COMPLETE branch of the
                            // Handler casts the object to a HashMap, so the listener always sees
                            // the map, never the bare list.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", dataList);
                            msg.obj = map;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void getRelate(Context context, MusicModel model, String pageToken, CallBackListener listener) {

    }

    /**
     * Requests the same search URL as searchMusic but parses the response with the album parser.
     * It delivers an ArrayList of AlbumModel under "data_key".
     */
    @Override
    public void searchAlbum(Context context, final String keyWord, String pageToken, final CallBackListener listener) {
        final Handler handler = getHandler(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format(DuomiFrom.URL_SEARCH, URLEncoder.encode(keyWord));
                LOG.v(TAG, "searchMusic URL:" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String dataString = (String) values.get("data_key");
                        ArrayList<AlbumModel> dataList = DuomiJsonParse.parseSearchAlbumData(dataString);
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataList;

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", dataList);
                            msg.obj = map;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Searches artists by keyword using a dedicated artist search URL and delivers an ArrayList of
     * ArtistModel under "data_key".
     */
    @Override
    public void searchArtist(Context context, final String keyWord, String pageToken, final CallBackListener listener) {
        final Handler handler = getHandler(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The encoded keyword fills the single %s slot; every other query value stays
                // fixed.
                String url = String.format("http://v5.pc.duomi.com/search-ajaxsearch-searchsinger?kw=%s&pi=1&pz=200&_=284612851&lckey=YOUR_LCKEY", URLEncoder.encode(keyWord));
                LOG.v(TAG, "searchArtist URL:" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String dataString = (String) values.get("data_key");
                        ArrayList<ArtistModel> dataList = DuomiJsonParse.parseSearchArtistData(dataString);
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataList;

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", dataList);
                            msg.obj = map;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Lists the albums of an artist, found by the artist id, and delivers an ArrayList of
     * AlbumModel under "data_key".
     */
    @Override
    public void getArtistAlbum(Context context, final ArtistModel artistModel, String pageToken, final CallBackListener listener) {
        final Handler handler = getHandler(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The artist id is URL-encoded before it fills the %s slot, so an id containing
                // reserved characters stays inside the id parameter.
                String url = String.format("http://v5.pc.duomi.com/singer-ajaxsinger-albums?id=%s&pi=1&pz=200&_=790591&lckey=YOUR_LCKEY", URLEncoder.encode(artistModel.getArtistId()));
                Log.e(TAG, "artistAlbum URL:" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String dataString = (String) values.get("data_key");
                        // Logs the full raw response at error level on every successful fetch,
                        // before it is parsed.
                        Log.e(TAG, "parseSearchAlbumData->" + dataString);
                        ArrayList<AlbumModel> dataList = DuomiJsonParse.parseArtistAlbumData(dataString);
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataList;

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("data_key", dataList);
                            msg.obj = map;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        // Sent from whatever thread ran the HTTP callback, while the listener
                        // itself runs on the Handler's thread.
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }


}
