/*
 * Sends one encoded JSON request per call to the invitation server and delivers the decoded reply
 * text back on the calling thread. post builds a Handler bound to the caller's Looper and runs the
 * HTTP POST on a new thread. The result comes back as a Message, which the Handler turns into
 * listener.onError or into listener.onComplete with the text under DATA_KEY. getRequestParams
 * chooses the login or invite action depending on whether a code is given. The public key
 * constants name the SharedPreferences file and entries that InvitationLogicImpl uses.
 */
package com.app.anbox.invitation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

@SuppressLint("HandlerLeak")
public class InvitationTool {
	private final String TAG = "InvitationTool";
	/**
	 * Message.what values that tell the handler which callback to invoke.
	 */
	private final int ERROR = -1;
	private final int COMPLETE = 1;
	private final String HOST = "http://api.invite-service.example/client";
	public static final String INVITATION_CONFIG = "invitation_config";
	public static final String INVITATIONID_KEY = "invitationId_key";
	public static final String INVITATIONID_INVITATED_KEY = "invitationId_invitated_key";
	public static final String INVITATIONID_NUM_KEY = "invitationId_num_key";
	public static final String DATA_KEY ="data_key";
	
	public static final String ACT_LOGIN="user/login";
	public static final String ACT_INVITATION="invite";
	
	
	/**
	 * Created on the first getInstance call; later calls return the same instance.
	 */
	private static InvitationTool tool = null;
	public static InvitationTool getInstance(){
		if(tool == null){
			tool = new InvitationTool();
		}
		
		return tool;
	}
	
	/**
	 * 发送请求给服务端
	 * @param context
	 * @param invitatonId 邀请码，为null时获取邀请码
	 * @param listener
	 */
	@SuppressWarnings("unused")
	public void post(final Context context,final String invitatonId,final CallBackListener listener){	
		//在主线程中接收子线程中的数据
		Handler handler = new Handler(){
			// Runs on the thread that called post, because the no-argument Handler binds to that
			// thread's Looper. post must therefore be called from a thread with a Looper, such as
			// the main thread.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// listener is called without a null check, so callers of post must supply one.
				case ERROR:
					listener.onError((ErrorInfo)msg.obj);
					break;
				case COMPLETE:
					String data = (String)msg.obj;
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put(DATA_KEY, data);
					listener.onComplete(dataMap);
					
					break;
				default:
					break;
				}
			}
		};
		
		//子线程中发送请求给服务端
		Thread mThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(HOST);

					// A null invitatonId yields a login request; otherwise an invite request
					// carries the code.
					String params = getRequestParams(context,invitatonId);
					
					
					// The whole JSON text is encoded by SecurityTool before sending, and the reply
					// is decoded with decodeStatic before delivery.
					params = SecurityTool.encodeStatic(params);
					
					ByteArrayEntity entity = new ByteArrayEntity(params.getBytes());
					post.setEntity(entity);
					HttpResponse response = client.execute(post);
					int response_code = response.getStatusLine().getStatusCode();
					// Only status 200 counts as a reply. Any other status becomes an ERROR
					// carrying that code, so 500 gives "Sever Error 500".
					if(response_code == HttpStatus.SC_OK){
						String data = EntityUtils.toString(response.getEntity(),"UTF-8");
						data = SecurityTool.decodeStatic(data);
						//回调接口	
						Message msg = handler.obtainMessage();
						msg.what = COMPLETE;
						msg.obj = data;
						handler.sendMessage(msg);
					}else{
						int code = response.getStatusLine().getStatusCode();
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(code,"Sever Error "+code);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Network or encoding failures become an ERROR with code -1 and the exception
					// attached.
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(-1, e.getMessage(),e);
					handler.sendMessage(msg);
				} finally {
					// Each call creates its own client, and it is shut down on every path.
					client.getConnectionManager().shutdown();
				}
			}
		});
		mThread.start();
	}

	
	//通用参数
	private String getRequestParams(Context context,String invitatonId){
		// Stays null if building the JSON fails, because the exception is only printed.
		String params = null;
		try {
			JSONObject params_job = null;
			if(invitatonId != null){
				JSONObject jsDataJson = new JSONObject();
				jsDataJson.accumulate("code", invitatonId);
				params_job = new JSONObject(HttpRequestInfo.getRequestParams(context, ACT_INVITATION, jsDataJson.toString()));	
			}else{
				params_job = new JSONObject(HttpRequestInfo.getRequestParams(context, ACT_LOGIN, ""));
			}
			params = params_job.toString();
			LOG.v(TAG, "邀请好友请求参数："+params);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return params;
	}
	
}
