/*
 * Implements the invitation flow on top of InvitationTool.post, which runs the request off the
 * main thread and calls back on the caller's thread. login and invitation parse the server's JSON
 * reply, where "c" is the result code and "d" holds the payload. They keep results in the
 * invitation_config SharedPreferences, which login and isInvitated read back. login also copies
 * server-sent settings into AppTool, SourceTool and YTTool. The share methods build Android
 * intents or dialogs, most first putting the message on the clipboard.
 */
package com.app.anbox.invitation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.ClipboardManager;

import com.melritia.move.R;
import com.app.anbox.customView.CustomDialog;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceInfoTool;
import com.app.anbox.tool.DeviceTool;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.LineShareTool;
import com.app.anbox.tool.SourceTool;
import com.app.anbox.tool.YTTool;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class InvitationLogicImpl implements IInvitationLogic {
	private final String TAG = "InvitationLogic";
	/**
	 * Returns at once with the cached code and count, which are null and 0 before any successful
	 * fetch. When getWeb is true, the fresh values arrive later through listener.onComplete as a
	 * new InvitationModel under DATA_KEY, and the returned object is not updated.
	 */
	@Override
	public InvitationModel login(Context context,boolean getWeb,final CallBackListener listener) {
		SharedPreferences config = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
		String invitationId = config.getString(InvitationTool.INVITATIONID_KEY, null);
		int invitationCount = config.getInt(InvitationTool.INVITATIONID_NUM_KEY, 0);
		
		InvitationModel invitationModel = new InvitationModel();
		// The uuid is recomputed from DeviceInfoTool.getMac on every call rather than read from
		// preferences.
		invitationModel.setUuid(DeviceInfoTool.getMac(context));
		invitationModel.setInvitationId(invitationId);
		invitationModel.setInvitationCount(invitationCount);		
		
		if(getWeb) {
			// A final copy of the context is needed so the anonymous callback can read and write
			// preferences after login has returned.
			final Context tempContext = context ;
			InvitationTool.getInstance().post(context, null,new CallBackListener() {
				@Override
				public void onError(ErrorInfo errorInfo) {
					if(listener != null){
						listener.onError(errorInfo);
					}				
				}
				
				@Override
				public void onComplete(HashMap<String, Object> dataMap) {
					String data = (String)dataMap.get(InvitationTool.DATA_KEY);
					LOG.e(TAG, "login response:"+data);
					try {					
						JSONObject responseJ = new JSONObject(data);
						int resultCode = responseJ.getInt("c");
						// Any nonzero result code is passed on unchanged, together with the
						// server's error_string from d.
						if(resultCode != 0){
							String errorString = responseJ.getJSONObject("d").getString("error_string");
							if(listener != null){
								listener.onError(new ErrorInfo(resultCode, errorString));
							}
						}else{
							SharedPreferences.Editor config = tempContext.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE).edit();
							
							String invitationId = responseJ.getJSONObject("d").getString("code");
							int invitationCount = responseJ.getJSONObject("d").getInt("friends");
							int limit =responseJ.getJSONObject("d").getInt("limitation");
							//服务端设置
							if(responseJ.has("s")){
								try{
								JSONObject s = new JSONObject(responseJ.getString("s"));
								if(s != null){
									if(s.has("open_choose")) {
                                        AppTool.getInstance().setOpenChoose(tempContext,s.getInt("open_choose"));
                                    }
                                    if(s.has("search_source")){
                                        SourceTool.getInstance().setSearchSource(tempContext,s.getInt("search_source"));
                                    }
                                    if(s.has("source")) {
                                        SourceTool.getInstance().setServerSource(tempContext,s.getInt("source"));
                                    }

                                    // This runs after open_choose and source are stored, so a
                                    // negative open_choose copies the server source just received
                                    // into the active source. Moving this check above those
                                    // setters would use the previous values.
                                    if(AppTool.getInstance().getOpenChoose(tempContext) < 0){
                                        SourceTool.getInstance().setSource(tempContext, SourceTool.getInstance().getServerSource(tempContext));
                                    }

									if(s.has("yt_art")) {
                                        YTTool.getInstance().setYtArtist(tempContext,s.getInt("yt_art"));
                                    }
									if(s.has("youtube_key")){
										YTTool.getInstance().setKeys(tempContext,s.getString("youtube_key"));
									}
									if(s.has("feedback_email")) {
                                        AppTool.getInstance().setEmail(tempContext, s.getString("feedback_email"));
                                    }
									if(s.has("ad_enble")) {
                                        AppTool.getInstance().setAdEnble(tempContext,s.getInt("ad_enble"));
                                    }
                                    if(s.has("five_star")) {
                                        AppTool.getInstance().setFiveStarEnble(tempContext, s.getInt("five_star"));
                                    }
                                    if(s.has("bottom")) {
                                        AppTool.getInstance().setBottom(tempContext, s.getString("bottom"));
                                    }
                                    if(s.has("center")) {
                                        AppTool.getInstance().setCenter(tempContext, s.getString("center"));
                                    }
                                    if(s.has("tab_black")) {
                                        AppTool.getInstance().setTab(tempContext, s.getString("tab_black"));
                                    }

                                    if(s.has("col_by_server")) {
                                        AppTool.getInstance().setPre(tempContext, s.getInt("col_by_server"));
                                    }
                                    if(s.has("app_and_url")) {
                                        AppTool.getInstance().setAndUrl(tempContext, s.getString("app_and_url"));
                                    }

                                    if(s.has("app_url")) {
                                        AppTool.getInstance().setIosUrl(tempContext, s.getString("app_url"));
                                    }
                                    if(s.has("invate_message")) {
                                        AppTool.getInstance().setInvateMessage(tempContext, s.getString("invate_message"));
                                    }

								}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							// Each invited friend adds 20 to the server limit: limitation 100 with
							// friends 3 stores 160.
							limit = limit+invitationCount*20;
							AppTool.getInstance().setLimit(tempContext,limit);
							
							config.putString(InvitationTool.INVITATIONID_KEY, invitationId);
							config.putInt(InvitationTool.INVITATIONID_NUM_KEY, invitationCount);							
							// commit writes synchronously, so a later login call with getWeb false
							// sees the new code and count.
							config.commit();
							
							InvitationModel invitationModel = new InvitationModel();
							invitationModel.setUuid(DeviceInfoTool.getMac(tempContext));
							invitationModel.setInvitationId(invitationId);
							invitationModel.setInvitationCount(invitationCount);
							
							HashMap<String, Object> dataMap2 = new HashMap<String, Object>();
							dataMap2.put(InvitationTool.DATA_KEY, invitationModel);
							if(listener != null){
								listener.onComplete(dataMap2);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(listener != null){
							listener.onError(new ErrorInfo(-1, e.getMessage(),e));
						}
					}					
				}
			});
		}
					
		return invitationModel;
	}

	/**
	 * Redeems a friend's code passed as dataObj. Success calls onComplete with null, so listeners
	 * must not read the map; every other outcome calls onError.
	 */
	@Override
	public void invitation(final Context context, String dataObj,
			final CallBackListener listener) {
		final Context tempContext = context;
		InvitationTool.getInstance().post(context, dataObj,new CallBackListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				if(listener != null){
					listener.onError(errorInfo);
				}				
			}
			
			@Override
			public void onComplete(HashMap<String, Object> dataMap) {
				String data = (String)dataMap.get(InvitationTool.DATA_KEY);
				LOG.i(TAG, "invitation response:"+data);
				try {
					JSONObject responseJ = new JSONObject(data);
					int resultCode = responseJ.getInt("c");
					// Unlike login, a nonzero result code is reported as -1 with a fixed message,
					// and the server's code is not passed on.
					if(resultCode != 0){
						if(listener != null){
							listener.onError(new ErrorInfo(-1,"数据错误"));
						}
					}else{
						int status = responseJ.getJSONObject("d").getInt("status");
						SharedPreferences config = tempContext.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
						// Only STATE_DONE counts as success; it sets the redeemed flag that
						// isInvitated reads.
						if( status == InvitationConfig.STATE_DONE){
							SharedPreferences.Editor config_e = config.edit();
							config_e.putBoolean(InvitationTool.INVITATIONID_INVITATED_KEY, true);
							config_e.commit();
							if(listener != null){
								listener.onComplete(null);
							}	
						}else{
							boolean hasInvited = config.getBoolean(InvitationTool.INVITATIONID_INVITATED_KEY, false);
							// STATE_INVITED also sets the flag; the hasInvited check only skips
							// the write when the flag is already true.
							if(!hasInvited && status == InvitationConfig.STATE_INVITED){
								SharedPreferences.Editor config_e = config.edit();
								config_e.putBoolean(InvitationTool.INVITATIONID_INVITATED_KEY, true);
								config_e.commit();
							}							
							if(listener != null){
								// The listener receives the raw status, such as STATE_NOT_EXIST or
								// STATE_OWN, as the error code.
								listener.onError(new ErrorInfo(status));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onError(new ErrorInfo(-1, e.getMessage(),e));
					}
				}					
			}
		});
	}

	/**
	 * Reads only the local flag, defaulting to false; no request is made.
	 */
	@Override
	public boolean isInvitated(Context context) {
		SharedPreferences config = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
		return config.getBoolean(InvitationTool.INVITATIONID_INVITATED_KEY, false);
	}

	@Override
	public void sendMessageByEmail(Context context, String message) {
		// Opens a chooser, using the app name both as the email subject and as the chooser title.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("plain/text");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getText(R.string.app_name));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.app_name)));
	
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendMessageByTwitter(Context context, String message) {
		// The message is copied to the clipboard before either branch, so it stays available to
		// paste.
		ClipboardManager c = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(message);
		boolean hasInstalled = DeviceTool.getInstance().apkInstalled(context,"com.twitter.android");
		// Without the app, the tweet compose page opens in a browser with the message URL-encoded
		// as its text parameter.
		if(!hasInstalled){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/intent/tweet?text="+Uri.encode(message)));
			context.startActivity(intent);
			
		}else{
			Intent shareToTwitter = new Intent(Intent.ACTION_SEND);
			shareToTwitter.setType("text/plain");
			shareToTwitter.putExtra(Intent.EXTRA_TEXT, message);
			// setPackage limits the chooser to the installed app.
			shareToTwitter.setPackage("com.twitter.android");
			context.startActivity(Intent.createChooser(shareToTwitter, context.getText(R.string.app_name)));
			
		}

	}

	@Override
	public void sendMessageByFacebook(Activity context, String message, CallBackListener callBackListener) {
		ClipboardManager c = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(message);
		boolean hasInstalled = DeviceTool.getInstance().apkInstalled(context,"com.facebook.katana");
		// Unlike the Twitter path, a missing app only shows a not-installed dialog; the message is
		// still on the clipboard.
		if(!hasInstalled){
			CustomDialog.getInstance().confirmDialog(context, context.getString(R.string.app_name),context.getString(R.string.not_installed), null).show();
		}else{
			Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		    shareIntent.setType("text/plain");
		    shareIntent.setPackage("com.facebook.katana");
		    context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.app_name)));
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendMessageByMixi(Context context, String message) {
		ClipboardManager c = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(message);
		boolean hasInstalled = DeviceTool.getInstance().apkInstalled(context,"jp.mixi");
		// A missing app only shows a not-installed dialog, with no web fallback.
		if(!hasInstalled){
			CustomDialog.getInstance().confirmDialog(context, context.getString(R.string.app_name),context.getString(R.string.not_installed), null).show();
		}else{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.setPackage("jp.mixi");
			context.startActivity(Intent.createChooser(intent, context.getText(R.string.app_name)));
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendMessageByLine(Context context, String message) {
		// Delegates entirely to LineShareTool; nothing is copied to the clipboard here.
		LineShareTool.getInstance().shareToLineByWeb(context, message);
		

	}
    @Override
    public void sendMessageByOther(Context context, String message) {
        // Offers every app that accepts plain text, with no package restriction.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.app_name)));
    }

    @Override
	public void copyId(Context context, String message,String id) {
		// The clipboard gets the full message, while the dialog shows only id inserted into the
		// invite_message format string.
		ClipboardManager c = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(message);
		CustomDialog.getInstance().confirmDialog(context, context.getString(R.string.app_name),String.format(context.getString(R.string.invite_message), id), null).show();
	}
}
