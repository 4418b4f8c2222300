/*
 * Sends encrypted POST requests on a background thread and delivers the decoded reply on the
 * thread that called post. post builds the request JSON with getRequestParams, encodes it with
 * SecurityTool.encodeStatic and sends the bytes. It then decodes a 200 reply with
 * SecurityTool.decodeStatic and hands a COMPLETE or ERROR Message to a Handler created for that
 * call. Because the no-argument Handler binds to the calling thread's Looper, post must be called
 * from a thread that has one, such as the main thread.
 */
package com.app.anbox.extraLogic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.http.HttpRequestInfo;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.SecurityTool;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @function 
 * 为“我”模块额外的数据处理工具
 *
 */
@SuppressLint("HandlerLeak") 
public class MeExtraTool {
	/**数据Key*/
	public static final String DATA_KEY = "data_key";
	/**登录奖励ACT*/
	public static final String ACT_LOGIN_RWARDS = "login/rewards";
	/**Log打印Tag*/
	private final String TAG = "MeExtraTool";
	
	/**网络请求错误*/
	private final int ERROR = -1;
	/**网络请求完成*/
	private final int COMPLETE = 1;
	/**请求接口链接*/
	private final String HOST = "http://www.service-host.example/client";
	
	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static MeExtraTool tool;
	
	private MeExtraTool(){
		
	}
	
	public static MeExtraTool getInstance(){
		if(tool == null){
			tool = new MeExtraTool();
		}
		return tool;
	}
	
	/**
	 * 发送POST请求
	 * @param context 上下文
	 * @param act 要发送的act业务标识参数
	 * @param params 要发送的参数
	 * @param listener 回掉接口，只能在该方法内部操作UI
	 */
	public void post(final Context context,final String act,final String params,final CallBackListener listener){
		// A new Handler per call, bound to the calling thread, so listener callbacks run there;
		// this is why UI may only be touched inside the callbacks.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The worker sets what to ERROR (-1) or COMPLETE (1); any other value is ignored.
				switch(msg.what){
				case ERROR:
					if(listener != null){
						if(msg.obj == null){
							listener.onError(null);
						}else{
							listener.onError((ErrorInfo) msg.obj);
						}
					}
					break;
				case COMPLETE:
					if(listener != null){
						if(msg.obj == null){
							listener.onComplete(null);
						}else{
							// The reply string is wrapped under DATA_KEY, so callers read it with
							// data.get(DATA_KEY).
							String data = (String) msg.obj;
							HashMap<String, Object> dataMap = new HashMap<String,Object>();
							dataMap.put(DATA_KEY, data);
							listener.onComplete(dataMap);
						}
					}
					break;
				}
			}
			
		};
		
		new Thread(new Runnable(){

			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try{
					HttpPost post = new HttpPost(HOST);
					String requestString = getRequestParams(context, act, params);
					LOG.e(TAG, "请求参数：" + requestString);
					//对POST请求参数进行加密
					requestString = SecurityTool.encodeStatic(requestString);
					
					// getBytes uses the platform default charset.
					ByteArrayEntity postEntity = new ByteArrayEntity(requestString.getBytes());
					post.setEntity(postEntity);
					HttpResponse response = client.execute(post);
					// Only HTTP 200 counts as success; a 404, for example, becomes ErrorInfo(404,
					// ...) and its body is never read.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String respString = EntityUtils.toString(response.getEntity(),"UTF-8");
						respString = SecurityTool.decodeStatic(respString);
						Message msg = handler.obtainMessage();
						msg.what = COMPLETE;
						msg.obj = respString;
						handler.sendMessage(msg);
					}else{
						int code = response.getStatusLine().getStatusCode();
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(code,"网络请求出错");
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					// Any exception from building, encoding, sending or decoding the request is
					// reported as DB_OPE_ERROR with the exception's message.
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR,e.getMessage(),e);
					handler.sendMessage(msg);
				}
				finally{
					// Each request has its own client, and shutting it down in finally releases
					// its connections on both success and failure.
					client.getConnectionManager().shutdown();
				}
			}}).start();
	}
	
	/**
	 * 根据业务参数得到请求参数
	 * @param act    要发送到业务参数
	 * @param params 此业务相对应的参数内容
	 * @return
	 */
	private String getRequestParams(Context context,String act,String params){
		String requestParams = null;
		try{
			// The value from HttpRequestInfo.getRequestParams is wrapped in a JSONObject and
			// serialized again; if that throws, the exception is printed and null is returned.
			requestParams = new JSONObject(HttpRequestInfo.getRequestParams(context,act,params)).toString();
			LOG.v(TAG, "邀请好友请求参数："+requestParams);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return requestParams;
	}
}
