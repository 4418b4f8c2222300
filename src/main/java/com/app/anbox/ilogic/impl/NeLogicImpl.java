/*
 * Fetches song detail, album detail, artist albums and keyword search results from remote HTTP
 * endpoints on background threads, and hands each result to a CallBackListener on the thread that
 * started the request. Each request builds a URL or form body, calls HttpTool, turns the returned
 * string into model objects with the JSON parse helpers, and posts the outcome as a Message to a
 * Handler made by getHandler. Search requests add a step: the raw response first goes to a local
 * Handler, which runs the parse tool before JSON parsing and forwards the result to the getHandler
 * Handler. The only state shared across calls is the id of the song whose detail request is in
 * flight. Successful results always reach the listener as a map holding the payload under
 * "data_key".
 */
package com.app.anbox.ilogic.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.anbox.datafrom.NetEaseFrom;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.http.HttpTool;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.jsonparse.NetEaseJsonParse;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.NetEaseParseTool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Handlers made here are anonymous inner classes that keep a reference to this object and to
 * their listeners, which is the lint warning this annotation silences.
 */
@SuppressLint("HandlerLeak")
public class NeLogicImpl implements INetLogic {
    /**
     * Message.what codes used by every Handler in this class; no other values are sent, so other
     * codes fall through the switch statements and are ignored.
     */
    private final int ERROR = 0;
    private final int COMPLETE = 1;
    private final String TAG = "NeLogicImpl";
    /**
     * Id of the song whose detail request is pending, or null when none is pending; it is read and
     * written by the calling thread and by the HTTP callback thread.
     */
    private String currentMusicDetailId = null;

    @SuppressLint("HandlerLeak")
    private Handler getHandler(final CallBackListener listener){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case ERROR:
                        if(listener != null){
                            // Senders put an ErrorInfo in obj, or send an empty message from the
                            // parse-tool error path, in which case obj is null and the listener
                            // receives onError(null).
                            if(msg.obj != null){
                                listener.onError((ErrorInfo) msg.obj);
                            }
                            else{
                                listener.onError(null);
                            }
                        }
                        break;
                    case COMPLETE:
                        if(listener != null){
                            if(msg.obj != null){
                                // Every COMPLETE sender in this class puts a HashMap keyed by
                                // "data_key" in obj, so this raw cast holds.
                                listener.onComplete((HashMap)msg.obj);
                            }
                            else{
                                listener.onComplete(null);
                            }
                        }
                        break;
                }
            }
        };
    }


    @Override
    public void getMusicDetail(Context context, final MusicModel model, final CallBackListener listener) {
        // Skip if a request for the same song is already in flight
        if(currentMusicDetailId == null || !currentMusicDetailId.equals(model.getMusicId())){
            // Recording the id before the thread starts makes a repeat call for the same song a
            // no-op, and the listener of that repeat call is never called. A call for a different
            // song replaces the id. For example, if song A is requested and then song B before A
            // returns, the id becomes B. A's callbacks then fail the match check and are dropped,
            // and only B reaches its listener.
            currentMusicDetailId = model.getMusicId();
            // Created here on the calling thread rather than inside run(), because the worker
            // thread has no Looper.
            final Handler handler = getHandler(listener);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = String.format(NetEaseFrom.URL_MUSIC_DETAIL, model.getMusicId());
                    LOG.v(TAG, "getMusicDetail URL:" + url);
                    HttpTool.getInstance().getWyData(url, "UTF-8", new CallBackListener() {
                        @Override
                        public void onError(ErrorInfo error) {
                            // Delivers only if this request is still the current one, as traced
                            // above. Clearing the id before sending lets the same song be
                            // requested again once a response or error has arrived.
                            if(currentMusicDetailId != null && currentMusicDetailId.equals(model.getMusicId())){
                                currentMusicDetailId = null;
                                Message msg = handler.obtainMessage();
                                msg.what = ERROR;
                                msg.obj = error;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onComplete(HashMap<String, Object> values) {
                            if(currentMusicDetailId != null && currentMusicDetailId.equals(model.getMusicId())){
                                currentMusicDetailId = null;
                                // HttpTool returns the response body as a String under "data_key".
                                String response = (String) values.get("data_key");
                                MusicModel dataModel = NetEaseJsonParse.parseMusicDetailData(response);
                                Message msg = handler.obtainMessage();
                                // A null result from the parser is reported as an ERROR carrying
                                // an ErrorInfo with a fixed message, so the listener never gets a
                                // COMPLETE map with a null model.
                                if (dataModel != null) {
                                    msg.what = COMPLETE;
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("data_key", dataModel);
                                    msg.obj = data;
                                } else {
                                    msg.what = ERROR;
                                    msg.obj = new ErrorInfo("json解析出错");
                                }
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void getAlbumDetail(Context context, final AlbumModel albumModel, String pageToken, final CallBackListener listener) {
        // Unlike getMusicDetail, there is no check for duplicate requests. Each call starts its
        // own thread, and every response is delivered. pageToken is not used.
        final Handler handler = getHandler(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format(NetEaseFrom.URL_ALBUM_DETAIL, albumModel.getAlbumId());
                LOG.v(TAG, "getAlbumDetail URL:" + url);
                // getData is used here with an extra string argument, where the other requests in
                // this class use getWyData.
                HttpTool.getInstance().getData(url, "UTF-8", "http://music.163.com/", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String response = (String) values.get("data_key");
                        // The input model's source is passed to the parser alongside the response,
                        // so the returned model is built with that source.
                        AlbumModel dataModel = NetEaseJsonParse.parseAlbumDetailData(albumModel.getSource(), response);
                        Message msg = handler.obtainMessage();
                        if (dataModel != null) {
                            msg.what = COMPLETE;
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("data_key", dataModel);
                            msg.obj = data;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo("json解析出错");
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

    @Override
    public void searchMusic(final Context context, final String keyWord, String pageToken, final CallBackListener listener) {
        // Two Handlers form a pipeline, both bound to the calling thread. The local one receives
        // the raw response string and runs the parse tool on it. The parse tool's callbacks then
        // post to mHandler, which calls the listener through getHandler's logic.
        final Handler mHandler = getHandler(listener);
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case ERROR:
                        // HTTP failures and empty responses go straight to the listener from this
                        // Handler, with the ErrorInfo set by the HTTP callback.
                        listener.onError((ErrorInfo)msg.obj);
                        break;
                    case COMPLETE:
                        String dataString = (String)msg.obj;
                        // The parse tool receives the context and the raw response, and its
                        // onComplete string is what the JSON helper turns into MusicModel objects.
                        NetEaseParseTool.getInstance().parseData(context, dataString, new NetEaseParseTool.EaseCallbackListener() {
                            @Override
                            public void onError() {
                                // An empty message leaves obj null, so the listener receives
                                // onError(null) for a parse-tool failure.
                                mHandler.sendEmptyMessage(ERROR);
                            }

                            @Override
                            public void onComplete(String values) {
                                ArrayList<MusicModel> dataList = NetEaseJsonParse.parseSearchMusicData(values);
                                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                                dataMap.put("data_key", dataList);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = dataMap;
                                msg.what = COMPLETE;
                                mHandler.sendMessage(msg);
                            }
                        });
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three searches post to this same endpoint and differ only in the type field
                // of the form body and in the parser used on the result.
                String url = NetEaseFrom.URL_MUSIC_ALBUM_SEARCH;
                // Only the first page of up to 100 results is asked for. keyWord is URL-encoded
                // into the form body.
                String body = "s=" + URLEncoder.encode(keyWord) + "&limit=100&page=1&type=1";
                // The form body is sent as a POST, and the result arrives in the same "data_key"
                // map used by the GET requests.
                HttpTool.getInstance().postWyData(url, body, new CallBackListener() {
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
                        Message msg = handler.obtainMessage();
                        // A response with no "data_key" string is turned into an ERROR here,
                        // before the parse tool is reached.
                        if (dataString != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataString;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo("返回数据为空");
                        }

                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void searchAlbum(final Context context, final String keyWord, String pageToken, final CallBackListener listener) {
        // Follows the same two-Handler pipeline as searchMusic, with album parsing at the end;
        // pageToken is not used.
        final Handler mHandler = getHandler(listener);
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case ERROR:
                        listener.onError((ErrorInfo)msg.obj);
                        break;
                    case COMPLETE:
                        String dataString = (String)msg.obj;
                        NetEaseParseTool.getInstance().parseData(context, dataString, new NetEaseParseTool.EaseCallbackListener() {
                            @Override
                            public void onError() {
                                mHandler.sendEmptyMessage(ERROR);
                            }

                            @Override
                            public void onComplete(String values) {
                                // Album results are parsed from the parse tool's output string,
                                // then wrapped under "data_key" for the listener.
                                ArrayList<AlbumModel> dataList = NetEaseJsonParse.parseSearchAlbumData(values);
                                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                                dataMap.put("data_key", dataList);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = dataMap;
                                msg.what = COMPLETE;
                                mHandler.sendMessage(msg);
                            }
                        });
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = NetEaseFrom.URL_MUSIC_ALBUM_SEARCH;
                // Same form as in searchMusic, apart from the type value.
                String body = "s=" + URLEncoder.encode(keyWord) + "&limit=100&page=1&type=10";
                HttpTool.getInstance().postWyData(url, body, new CallBackListener() {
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
                        Message msg = handler.obtainMessage();
                        if (dataString != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataString;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo("返回数据为空");
                        }

                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void searchArtist(final Context context, final String keyWord, String pageToken, final CallBackListener listener) {
        // Follows the same two-Handler pipeline as searchMusic and searchAlbum, with artist
        // parsing at the end; pageToken is not used.
        final Handler mHandler = getHandler(listener);
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case ERROR:
                        listener.onError((ErrorInfo)msg.obj);
                        break;
                    case COMPLETE:
                        String dataString = (String)msg.obj;
                        NetEaseParseTool.getInstance().parseData(context, dataString, new NetEaseParseTool.EaseCallbackListener() {
                            @Override
                            public void onError() {
                                mHandler.sendEmptyMessage(ERROR);
                            }

                            @Override
                            public void onComplete(String values) {
                                ArrayList<ArtistModel> dataList = NetEaseJsonParse.parseSearchArtistData(values);
                                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                                dataMap.put("data_key", dataList);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = dataMap;
                                msg.what = COMPLETE;
                                mHandler.sendMessage(msg);
                            }
                        });
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = NetEaseFrom.URL_MUSIC_ALBUM_SEARCH;
                // Same form as the other searches, apart from the type value.
                String body = "s=" + URLEncoder.encode(keyWord) + "&limit=100&page=1&type=100";
                HttpTool.getInstance().postWyData(url, body, new CallBackListener() {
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
                        Message msg = handler.obtainMessage();
                        if (dataString != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataString;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo("返回数据为空");
                        }

                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void getArtistAlbum(Context context, final ArtistModel artistModel, String pageToken, final CallBackListener listener) {
        // Each call starts its own request with no check for duplicates; pageToken is not used.
        final Handler handler = getHandler(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // http://music.163.com/api/artist/albums/ID
                String url = String.format(NetEaseFrom.URL_ARTIS_ALBUM_SEARCH, artistModel.getArtistId(), 0, 100);
                // The template is filled with the artist id and the fixed values 0 and 100 before
                // the GET request.
                HttpTool.getInstance().getWyData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String response = (String) values.get("data_key");
                        // The artist model is passed to the parser together with the response, so
                        // the parser can use it while building each AlbumModel.
                        ArrayList<AlbumModel> dataList = NetEaseJsonParse.parseArtistAlbumData(artistModel, response);
                        Message msg = handler.obtainMessage();
                        // A null list from the parser is reported as an ERROR with an ErrorInfo
                        // carrying a fixed message.
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            msg.obj = dataList;
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("data_key", dataList);
                            // This assignment replaces the bare list set two lines above, so the
                            // listener receives the HashMap that getHandler casts to, with the
                            // list under "data_key".
                            msg.obj = data;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo("json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }
}
