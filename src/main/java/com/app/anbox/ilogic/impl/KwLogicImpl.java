/*
 * Fetches music details, album details and search results over HTTP and hands them to a
 * CallBackListener on the Looper thread that made the call. Each public method builds a Handler
 * with getHandler on the calling thread. It then starts a worker thread that formats a KuwoFrom
 * URL and calls HttpTool.getData, and turns the callback into an ERROR or COMPLETE Message whose
 * payload sits in a HashMap under "data_key". Only getMusicDetail keeps shared state, the volatile
 * currentMusicDetailId, which drops repeat calls and replaced requests. Artist search is forwarded
 * to whichever logic the current search source selects.
 */
package com.app.anbox.ilogic.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.anbox.datafrom.KuwoFrom;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.http.HttpTool;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.jsonparse.KuwoJsonParse;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.SourceTool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <b>类描述</b><br/>
 * 网络业务处理接口实现类
 */
public class KwLogicImpl implements INetLogic {

    /**
     * Message codes sent through the Handler: ERROR carries an ErrorInfo or null as obj, and
     * COMPLETE carries a HashMap or null.
     */
    private final int ERROR = 0;
    private final int COMPLETE = 1;

    // 打印Log的TAG
    private final String TAG = "KwLogicImpl";

    /**
     * Id of the music detail request in flight, or null when none is. It is written on the calling
     * thread and read and cleared on HTTP callback threads, hence volatile. It is set before the
     * first fetch and cleared just before the result Message is sent, so a later call for the same
     * id can run again.
     */
    private volatile String currentMusicDetailId = null;

    /**
     * 构造函数
     */
    public KwLogicImpl() {
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that runs this, so the
     * public methods must be called on a Looper thread, and the listener then runs there rather
     * than on the worker thread. With a null listener every message is a no-op, and any other what
     * value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler(final CallBackListener listener) {
        return new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ERROR:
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

    @Override
    public void getMusicDetail(Context context, final MusicModel musicModel,
                               final CallBackListener listener) {
        // 避免重复请求
        if (currentMusicDetailId != null && currentMusicDetailId.equals(musicModel.getMusicId())) {
            // A call for the id already pending returns at once and its listener is never called;
            // only the listener of the first call hears the result.
            return;
        } else {
            // Storing a different id replaces any pending request. Its callbacks then see a
            // mismatch and return silently, so only the latest id reports.
            currentMusicDetailId = musicModel.getMusicId();
        }

        // 消息处理句柄
        final Handler handler = getHandler(listener);
        // The detail fetch has two stages. The detail URL is always requested, and the image URL
        // only when the model has no logo yet. Both stages report through the same handler, and at
        // most one Message is sent per request.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format(KuwoFrom.URL_MUSIC_DETAIL,
                        musicModel.getMusicId());
                // The detail URL is the formatted prefix holding the id, followed by a fixed
                // suffix.
                url += KuwoFrom.URL_MUSIC_DETAIL_END;
                LOG.v(TAG, "getMusicDetail URL:" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        // 避免重复请求
                        if (currentMusicDetailId != null
                                && currentMusicDetailId.equals(musicModel.getMusicId())) {
                            // Clearing the id before posting the error lets the same song be
                            // requested again after a failure.
                            currentMusicDetailId = null;
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        } else {
                            return;
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        // 避免重复请求
                        if (currentMusicDetailId != null
                                && currentMusicDetailId.equals(musicModel.getMusicId())) {
                            // dataModel is the caller's own MusicModel object, so setLos here and
                            // setLogoUrl in the image stage change the model the caller passed in.
                            MusicModel dataModel = musicModel;

                            // The response string under data_key is stored on the model unparsed.
                            dataModel.setLos((String) values.get("data_key"));

                            // A non-empty logo URL already on the model means no image lookup is
                            // needed, so the result is sent right away. Otherwise the id stays set
                            // until the image stage finishes.
                            if (dataModel.getLogoUrl() != null
                                    && !dataModel.getLogoUrl().equals("")) {
                                currentMusicDetailId = null;
                                Message msg = handler.obtainMessage();
                                if (dataModel != null) {
                                    msg.what = COMPLETE;
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("data_key", dataModel);
                                    msg.obj = data;
                                }
                                handler.sendMessage(msg);
                            } else {
                                String url = String.format(KuwoFrom.URL_MUSIC_IMAGE,
                                        musicModel.getMusicId());
                                // Second stage: fetch the image info for the same id, with the
                                // same UTF-8 decoding.
                                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                                    @Override
                                    public void onError(ErrorInfo error) {
                                        // An image failure is still reported as COMPLETE with the
                                        // model as it stands, just without a logo URL, unless a
                                        // newer request has replaced the id.
                                        if (currentMusicDetailId == null
                                                || !currentMusicDetailId.equals(musicModel.getMusicId())) {
                                            return;
                                        }
                                        currentMusicDetailId = null;
                                        Message msg = handler.obtainMessage();
                                        if (musicModel != null) {
                                            msg.what = COMPLETE;
                                            HashMap<String, Object> data = new HashMap<String, Object>();
                                            data.put("data_key", musicModel);
                                            msg.obj = data;
                                        }
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onComplete(HashMap<String, Object> values) {
                                        // The image URL is the text after the last comma; for
                                        // example "a,b,c" gives "c". A null response or one
                                        // without a comma leaves the logo unchanged, and the model
                                        // is still reported. setLogoUrl runs before the id check,
                                        // so a replaced request still updates its own model.
                                        String dataUrl = (String) values.get("data_key");
                                        if (dataUrl != null && dataUrl.contains(",")) {
                                            dataUrl = dataUrl
                                                    .substring(dataUrl.lastIndexOf(",") + 1);
                                            LOG.e(TAG, "图片url:" + dataUrl);
                                            musicModel.setLogoUrl(dataUrl);
                                        }
                                        // Like the first stage, these second-stage callbacks drop
                                        // their result, and leave the id alone, once a newer
                                        // request has replaced it.
                                        if (currentMusicDetailId == null
                                                || !currentMusicDetailId.equals(musicModel.getMusicId())) {
                                            return;
                                        }
                                        currentMusicDetailId = null;
                                        Message msg = handler.obtainMessage();
                                        if (musicModel != null) {
                                            msg.what = COMPLETE;
                                            HashMap<String, Object> data = new HashMap<String, Object>();
                                            data.put("data_key", musicModel);
                                            msg.obj = data;
                                        }
                                        handler.sendMessage(msg);
                                    }
                                });
                            }
                        } else {
                            return;
                        }
                    }
                });
            }
        });
        // The thread is not kept, so a running request cannot be stopped; only the id checks in
        // its callbacks suppress its result.
        thread.start();
    }

    /**
     * pageToken is not used. The parser fills in albumModel from the response, and a null return
     * becomes a PARSE_ERROR ErrorInfo instead of a result.
     */
    @Override
    public void getAlbumDetail(Context context, final AlbumModel albumModel, String pageToken,
                               final CallBackListener listener) {
        // 消息处理句柄
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format(KuwoFrom.URL_ALBUM_DETAIL,
                        albumModel.getAlbumId());
                LOG.v(TAG, "getAlbumDetail URL:" + url);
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
                        AlbumModel dataModel = KuwoJsonParse.parseAlbumDetailData(albumModel,
                                (String) values.get("data_key"));
                        Message msg = handler.obtainMessage();
                        if (dataModel != null) {
                            msg.what = COMPLETE;
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("data_key", dataModel);
                            msg.obj = data;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void searchMusic(Context context, final String keyWord, String pageToken,
                            final CallBackListener listener) {
        // 消息处理句柄
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The fixed 200 fills the second format slot of KuwoFrom.URL_MUSIC_SEARCH, after
                // the encoded keyword; pageToken is not used.
                int number = 200;
                String url = String.format(KuwoFrom.URL_MUSIC_SEARCH,
                        URLEncoder.encode(keyWord), number);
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
                        ArrayList<MusicModel> dataList = KuwoJsonParse
                                .parseSearchMusicData((String) values.get("data_key"));
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            // This value is replaced just below, so the listener receives the map
                            // with the list under data_key.
                            msg.obj = dataList;
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("data_key", dataList);
                            msg.obj = data;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same flow as searchMusic, with only the encoded keyword in the URL. The parsed album list
     * arrives under data_key, and a null parse becomes PARSE_ERROR.
     */
    @Override
    public void searchAlbum(Context context, final String keyWord, String pageToken,
                            final CallBackListener listener) {
        // 消息处理句柄
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format(KuwoFrom.URL_ALBUM_SEARCH,
                        URLEncoder.encode(keyWord));
                LOG.v(TAG, "searchAlbum URL:" + url);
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
                        ArrayList<AlbumModel> dataList = KuwoJsonParse
                                .parseSearchAlbumData((String) values.get("data_key"));
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("data_key", dataList);
                            msg.obj = data;
                        } else {
                            msg.what = ERROR;
                            msg.obj = new ErrorInfo(ErrorCode.PARSE_ERROR, "json解析出错");
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Makes no request itself: it reads the current search source and passes every argument to the
     * logic that LogicFactory returns for it, so that logic's threading and callbacks apply.
     */
    @Override
    public void searchArtist(Context context, String keyWord, String pageToken,
                             CallBackListener listener) {
        // 获取当前搜索源
        int source = SourceTool.getInstance().getSearchSource(context);
        LogicFactory.getInstance().getLogicBySource(source)
                .searchArtist(context, keyWord, pageToken, listener);
    }

    @Override
    public void getArtistAlbum(Context context, ArtistModel artistModel, String pageToken,
                               final CallBackListener listener) {
    }

    @Override
    public void getRelate(Context context, final MusicModel model, String pageToken,
                          final CallBackListener listener) {
    }

}
