/*
 * Fetches ranking, category, category detail and search suggestion data over HTTP and returns it
 * to a CallBackListener on the calling thread's Looper. Each networked method builds a Handler
 * with getHandler and starts a worker thread that forms a URL and calls HttpTool.getData. The
 * worker parses the string under "data_key" with MeJsonParse and posts an ERROR or COMPLETE
 * Message. The remaining methods make no request and call onComplete(null) at once on the caller's
 * thread. No state is shared between calls.
 */
package com.app.anbox.ilogic.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.anbox.constant.UrlConstant;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.http.HttpTool;
import com.app.anbox.ilogic.IMeLogic;
import com.app.anbox.info.LocationInfo;
import com.app.anbox.jsonparse.MeJsonParse;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.CateModel;
import com.app.anbox.model.VideoCategoryModel;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.SourceTool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <b>类描述</b><br/>
 * 我的业务处理接口实现类
 */
public class MeLogicImpl implements IMeLogic {

    /**
     * Message codes sent through the Handler: ERROR carries an ErrorInfo as obj, and COMPLETE
     * carries a HashMap or null.
     */
    private final int ERROR = 0;
    private final int COMPLETE = 1;

    // 打印Log的TAG
    private final String TAG = "MeNetLogic";

    /**
     * 构造函数
     */
    public MeLogicImpl() {
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so the
     * networked methods must be called on a Looper thread, and the listener runs there. With a
     * null listener every message is dropped, and any other what value is ignored.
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
                                listener.onComplete(null);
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
    public void getItunesRank(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The rank URL is filled from the current source string and location string, read
                // on the worker thread when it runs, not when getItunesRank is called.
                String url = String.format("http://rank.sample-charts.example/rank/%s/itunes/%s/last.json",
                        SourceTool.getInstance().getSourceString(context),
                        LocationInfo.getInstance().getLocationString());
                LOG.e(TAG, "url->" + url);
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo error) {
                        LOG.e(TAG, "error->" + error.getErrorMessage());
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String response = (String) values.get("data_key");
                        LOG.e(TAG, "response->" + response);
                        // A parse failure (null) reaches the listener as ErrorInfo -2, as in getCateDetail.
                        HashMap<String, Object> dataMap = MeJsonParse.parseItunesRank(context, response);
                        Message msg = handler.obtainMessage();
                        // Unlike getCate and searchThink, the parser's map goes to the listener as
                        // it is, not wrapped under data_key.
                        msg.what = COMPLETE;
                        msg.obj = dataMap;
                        if (dataMap == null) {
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
    public void getNewRank(Context context, CallBackListener listener) {
        // Makes no request and reports completion with null synchronously on the calling thread,
        // so a null listener throws NullPointerException here, unlike the Handler-based methods.
        listener.onComplete(null);
    }

    @Override
    public void getLocationRank(Context context, String type, CallBackListener listener) {
        // Same as getNewRank: type is not used and the null result is delivered at once on the
        // calling thread.
        listener.onComplete(null);
    }

    @Override
    public void getCate(Context context, final CallBackListener listener) {
        // 消息处理句柄
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The category URL is fixed and does not depend on the source, the location or the
                // context.
                String url = "http://www.sample-charts.example/rank/yt/itunes/jp/cate/cate.json";
                LOG.v(TAG, "getCate URL:" + url);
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
                        ArrayList<CateModel> dataList = MeJsonParse.parseCate(
                                (String) values.get("data_key"));
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
                            // This value is replaced just below, so the listener receives the map
                            // with the CateModel list under data_key.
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

    @Override
    public void getCateDetail(final Context context, final CateModel cateModel, final CallBackListener listener) {
        // 消息处理句柄
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL comes from the CateModel unchanged; a null URL reaches HttpTool as it
                // is.
                String url = cateModel.getCateUrl();
                LOG.v(TAG, "getCateDetail URL:" + url);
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
                        HashMap<String, Object> data = MeJsonParse.parseCateDetail(context,
                                (String) values.get("data_key"));
                        Message msg = handler.obtainMessage();
                        if (data != null) {
                            msg.what = COMPLETE;
                            // The parser's map is passed on directly, as in getItunesRank; a null
                            // parse becomes PARSE_ERROR.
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
    public void searchThink(Context context, final String key, final CallBackListener listener) {
        // 消息处理句柄
        final Handler handler = getHandler(listener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The key is URL-encoded into UrlConstant.URL_SEARCH_THINK, and the parsed
                // suggestion strings arrive under data_key.
                String url = String.format(UrlConstant.URL_SEARCH_THINK, URLEncoder.encode(key));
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
                        ArrayList<String> dataList = MeJsonParse
                                .parseSearchThink((String) values.get("data_key"));
                        Message msg = handler.obtainMessage();
                        if (dataList != null) {
                            msg.what = COMPLETE;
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

    @Override
    public void getYTCategory(CallBackListener listener) {
        // Makes no request and calls onComplete(null) on the calling thread, so the listener must
        // not be null.
        listener.onComplete(null);
    }

    @Override
    public void getYTRank(VideoCategoryModel model, String nextToken, CallBackListener listener) {
        // model and nextToken are not used, and the null result is delivered at once on the
        // calling thread.
        listener.onComplete(null);
    }

}
