/*
 * Sends account-related requests (login rewards, collection count, push token, local push times,
 * notice, key update) through MeExtraTool's shared post method and turns each JSON reply into a
 * HashMap for the caller's CallBackListener. Each method builds an optional JSON params string and
 * passes an inner listener, which post calls on the thread that called it. That inner listener
 * reads the reply's "d" object and then either completes or reports an error. For collection,
 * token and local, a "status" of 0 in "d" means success, and any other value becomes the ErrorInfo
 * code; parse failures are reported as ErrorCode.DB_OPE_ERROR.
 */
package com.app.anbox.extraLogic;

import android.content.Context;

import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.tool.LOG;
import com.app.base64.Base64;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 为我模块额外逻辑处理实现类
 *
 */
public class MeExtraLogicImpl implements IMeExtraLogic{
	private final String TAG = "MeExtraLogicImpl";
	
	public MeExtraLogicImpl(){
		
	}
	
	@Override
	public void loginRewards(final Context context, final CallBackListener listener) {
		// Sends an empty params string under ACT_LOGIN_RWARDS; the reply must hold number, days,
		// first and time inside "d".
		MeExtraTool.getInstance().post(context, MeExtraTool.ACT_LOGIN_RWARDS, "",new CallBackListener(){

			@Override
			public void onError(ErrorInfo errorInfo) {
				listener.onError(errorInfo);
			}

			@Override
			public void onComplete(HashMap<String, Object> data) {
				try{
					String jsonString = (String) data.get(MeExtraTool.DATA_KEY);
					LOG.e(TAG, "loginRewards response->" + jsonString);
					JSONObject json = new JSONObject(jsonString);
					// getInt throws if a key is missing or not numeric, and control jumps to the
					// catch, so a reply lacking any of the four keys delivers no partial map, only
					// DB_OPE_ERROR.
					int number = json.getJSONObject("d").getInt("number");
					int days = json.getJSONObject("d").getInt("days");
					int first = json.getJSONObject("d").getInt("first");
					long nextTime = json.getJSONObject("d").getLong("time");
					HashMap<String, Object> dataMap = new HashMap<String,Object>();
					dataMap.put("number", number);
					dataMap.put("days", days);
					dataMap.put("first", first);
					// The server's "time" is republished under "nextTime", so callers must read
					// nextTime.
					dataMap.put("nextTime", nextTime);
					if(listener != null){
						listener.onComplete(dataMap);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					if(listener != null){
						listener.onError(new ErrorInfo(ErrorCode.DB_OPE_ERROR,e.getMessage(),e));
					}
				}
			}});
	}

	@Override
	public void updateCollection(final Context context,final int number, final CallBackListener listener) {
		JSONObject paramsObject = new JSONObject();
		try {
			// On a fresh object, accumulate simply sets the key, so number 12 gives
			// {"collection":12}.
			paramsObject.accumulate("collection", number);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError(new ErrorInfo(ErrorCode.DB_OPE_ERROR));
			return;
		}
		MeExtraTool.getInstance().post(context, "collection", paramsObject.toString(), new CallBackListener(){

			@Override
			public void onError(ErrorInfo errorInfo) {
				if(listener != null){
					listener.onError(errorInfo);
				}
			}

			@Override
			public void onComplete(HashMap<String, Object> data) {
				// The reply is parsed and logged only when a listener was given.
				if(listener != null){
					String jsonString = (String) data.get(MeExtraTool.DATA_KEY);
					LOG.e(TAG, "updateCollection response->" + jsonString);
					try {
						JSONObject json = new JSONObject(jsonString);
						int status = json.getJSONObject("d").getInt("status");
						// Status 0 completes with a null map, so there is no data to read; any
						// other value, e.g. 3, becomes ErrorInfo(3).
						if(status == 0){
							LOG.e(TAG, "提交收藏数据成功");
							listener.onComplete(null);
						}else{
							LOG.e(TAG, "提交收藏数据失败："+status);
							listener.onError(new ErrorInfo(status));
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(listener != null){
							listener.onError(new ErrorInfo(ErrorCode.DB_OPE_ERROR,e.getMessage(),e));
						}
					}
				}
			}
			
		});

	}

	@Override
	public void sendPushTokenToServer(final Context context,String key,
			final CallBackListener listener) {
		JSONObject paramsObject = new JSONObject();
		try {
			paramsObject.accumulate("token", key);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError(new ErrorInfo(ErrorCode.DB_OPE_ERROR));
			return;
		}
		MeExtraTool.getInstance().post(context, "token", paramsObject.toString(), new CallBackListener(){

			@Override
			public void onError(ErrorInfo errorInfo) {
				if(listener != null){
					listener.onError(errorInfo);
				}
			}

			@Override
			public void onComplete(HashMap<String, Object> data) {
				// The reply is parsed and logged even with a null listener, since each callback
				// checks the listener separately.
				String jsonString = (String) data.get(MeExtraTool.DATA_KEY);
				LOG.e(TAG, "sendPushTokenToServer response->" + jsonString);
				try {
					JSONObject json = new JSONObject(jsonString);
					int status = json.getJSONObject("d").getInt("status");
					if(status == 0){
						LOG.e(TAG, "发送推送key成功");
						if(listener != null){
							listener.onComplete(null);
						}
					}else{
						LOG.e(TAG, "发送推送key失败："+status);
						if(listener != null){
							listener.onError(new ErrorInfo(status));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onError(new ErrorInfo(ErrorCode.DB_OPE_ERROR,e.getMessage(),e));
					}
				}
			}
			
		});
	}

	@Override
	public void getLocalPushTime(Context context, final CallBackListener listener) {
		// No params are passed; the "local" act alone selects the request.
		MeExtraTool.getInstance().post(context, "local", null, new CallBackListener(){

			@Override
			public void onError(ErrorInfo errorInfo) {
				if(listener != null){
					listener.onError(errorInfo);
				}
			}

			@Override
			public void onComplete(HashMap<String, Object> data) {
				String jsonString = (String) data.get(MeExtraTool.DATA_KEY);
				LOG.e(TAG, "getLocalPushTime response->" + jsonString);
				try {
					JSONObject json = new JSONObject(jsonString);
					int status = json.getJSONObject("d").getInt("status");
					if(status == 0){
						LOG.e(TAG, "getLocalPushTime成功");
						if(listener != null){
							// Each array element is read with getString into a String[] of the
							// same length, which is delivered under DATA_KEY.
							JSONArray arr = json.getJSONObject("d").getJSONArray("time");
							String[] timeStrArr = new String[arr.length()];
							for(int i = 0; i < arr.length(); i++){
								timeStrArr[i] = arr.getString(i);
							}
							HashMap<String, Object> dataMap = new HashMap<String,Object>();
							dataMap.put(MeExtraTool.DATA_KEY, timeStrArr);
							listener.onComplete(dataMap);
						}
					}else{
						LOG.e(TAG, "getLocalPushTime失败："+status);
						if(listener != null){
							listener.onError(new ErrorInfo(status));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onError(new ErrorInfo(ErrorCode.DB_OPE_ERROR,e.getMessage(),e));
					}
				}
			}
			
		});
	}

	@Override
	public void getNotice(Context context, final CallBackListener listener) {
		MeExtraTool.getInstance().post(context, "notice", null, new CallBackListener(){

			@Override
			public void onError(ErrorInfo errorInfo) {
				// Request errors are only logged; the caller's listener never gets onError from
				// this method.
				LOG.e(TAG, "getNotice error->" + errorInfo.getErrorMessage());
				
			}

			@Override
			public void onComplete(HashMap<String, Object> data) {
				try{
					String jsonString = (String) data.get(MeExtraTool.DATA_KEY);
					LOG.e(TAG, "getNotice response->" + jsonString);
					JSONObject json = new JSONObject(jsonString);
					String enStr = json.getJSONObject("d").getString("msg");
					// The "msg" field is Base64-decoded and the bytes are turned into text with
					// the platform default charset.
					String cnStr = new String(Base64.decode(enStr));
					LOG.e(TAG, "getNotice msg->"+cnStr);
					// Empty decoded text produces no callback at all, and parse failures are only
					// printed.
					if(cnStr != null && !cnStr.equals("")){
						HashMap<String,Object> dataMap = new HashMap<String,Object>();
						dataMap.put(MeExtraTool.DATA_KEY, cnStr);
						listener.onComplete(dataMap);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}});
	}

	@Override
	public void keyUpdate(Context context, final CallBackListener listener) {
		// A null listener makes post skip both callback branches, so the reply is discarded and
		// the given listener is never called.
		MeExtraTool.getInstance().post(context, "key_update", null, null);
	}

}
