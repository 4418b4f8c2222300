/*
 * A lazily created singleton that gathers unrelated app helpers. It builds a feedback email with
 * device details, opens the Play Store page for this package, decides when to show a rating
 * prompt, reads external storage and network state, sets an audio file as the default ringtone on
 * a worker thread, and broadcasts a launcher shortcut request. The comment flag, first-launch flag
 * and shortcut flag all live in one private preferences file. The rating flow depends on call
 * order: fiveComment clears the first-launch flag on its first call and shows the prompt on later
 * calls. Only gotoGoogleComment stops the prompt, by setting the comment flag.
 */
package com.app.anbox.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.melritia.move.R;
import com.app.anbox.customView.CustomDialog;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;

import java.util.HashMap;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class OtherTool {

	private static OtherTool tool = null;
	
	private static String[] feedBackEmail = new String[] { "support@feedback.example" }; // 反馈邮箱
	
	/**
	 * Preferences file shared by the comment, first-launch and shortcut flags; renaming it makes
	 * every stored flag read its default again.
	 */
	private final String CONFIG_INFO = "config_info_other";
	/**
	 * Message codes matched by the handler from getHandler; any other what value is silently
	 * ignored there.
	 */
	private final int ERROR = 0;
	private final int COMPLETE = 1;
	private final String COMMENT_OR_NOT = "comment_or_not";
	private final String FIRST_INTO_OR_NOT = "first_into_or_not";
	private final String CREATE_CUT = "create_cut";
	private final String TAG = "OtherTool";

	/**
	 * Prefix for the store details page; gotoGoogleComment and getUrl append the package name from
	 * DeviceInfoTool.getPageName.
	 */
	private final String COMMENT_URL_HEAD = "https://play.google.com/store/apps/details?id=";
	
	private OtherTool(){}
	
	public static OtherTool getInstance(){
		if(tool == null){
			tool = new OtherTool();
		}
		return tool;
	}
	
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so listener
	 * callbacks run on the caller's thread rather than on the worker that sends the message.
	 * Calling this from a thread without a Looper fails when the Handler is constructed.
	 */
	private Handler getHandler(final CallBackListener listener){
		return new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Empty messages carry no obj, so onError receives null and onComplete receives
				// null.
				switch (msg.what) {
				case ERROR:
					listener.onError((ErrorInfo)msg.obj);
					break;
				case COMPLETE:
					if(msg.obj != null){
						listener.onComplete((HashMap<String,Object>)msg.obj);
					}else{
						listener.onComplete(null);
					}
					break;
				}
			};
		};
	}
	
	/**
	 * feedback
	 *
	 * @param context
	 * @return void
	 */
	public void feedback(Context context, String inviteId){
		// Each detail goes on its own labelled line, and the body ends with a blank line so
		// whatever the user types starts below the device block; the UUID line carries the value
		// returned by DeviceInfoTool.getMac.
		String content = context.getString(R.string.device_name)+DeviceInfoTool.getModel()+"\n";
		content += context.getString(R.string.android_version)+DeviceInfoTool.getSysVersion()+"\n";
		content += context.getString(R.string.version)+DeviceInfoTool.getAppVersionName(context)+"\n";
		content += "UUID:"+DeviceInfoTool.getMac(context)+"\n";
		content += context.getString(R.string.invition_id)+":"+inviteId+"\n\n";
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, feedBackEmail);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		// The chooser lets the user pick the sending app and is titled with the app name.
		context.startActivity(Intent.createChooser(intent, context.getText(R.string.app_name)));
	}

	/**
	 * 跳转到google play评论
	 * 
	 * @param context
	 */
	public boolean gotoGoogleComment(final Context context) {
		boolean result = false;
		// The store app is detected by its package name, and only then is the comment flag
		// written.
		if (DeviceTool.getInstance().apkInstalled(context, "com.android.vending")) {
			// 已安装
			SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The flag is committed before the intent is launched, so if startActivity throws (the
			// exception is only printed), isComment still returns true and the method still
			// returns true.
			editor.putBoolean(COMMENT_OR_NOT, true);
			editor.commit();
			String packageName= DeviceInfoTool.getPageName(context);                     
            String url=COMMENT_URL_HEAD+packageName;  
            Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setPackage("com.android.vending");                    
            Uri content_url=Uri.parse(url);    
            intent.setData(content_url);  
            try {  
                    context.startActivity(intent);  
            } catch (Exception e) {  
                    e.printStackTrace();  
            }
            // true here means the store app is installed, not that its page actually opened.
            result = true;
		} else {
			// 未安装
			LOG.e(TAG, "未安装google play客户端");
			CustomDialog.getInstance().confirmDialog(context, context.getString(R.string.app_name),
					context.getString(R.string.not_install_googleplay), null).show();
		}
		return result;
	}
	
	/**
	 * 是否已评论
	 */
	public boolean isComment(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
		return sp.getBoolean(COMMENT_OR_NOT, false);
	}
	
	/**
	 * 是否首次启动
	 */
	public boolean isFirstInto(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
		// Defaults to true, so a missing key counts as a first launch; fiveComment is the only
		// writer in this class and only stores false.
		return sp.getBoolean(FIRST_INTO_OR_NOT, true);
	}
	
	/**
	 * 五星评论
	 * @param context
	 */
	public void fiveComment(final Context context){
		// Once the comment flag is set, nothing happens. Otherwise the very first call only stores
		// first-launch=false, and each later call shows the two-button prompt. Only the click
		// listener passed here leads to gotoGoogleComment, and nothing records a refusal, so the
		// prompt keeps returning until that path runs.
		if(!isComment(context)){
			if(isFirstInto(context)){
				// 首次进入应用
				SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(FIRST_INTO_OR_NOT, false);
				editor.commit();
			}else{
				// 显示评论dialog
				CustomDialog.getInstance().twoBtnDialog(context, context.getString(R.string.five_comment_ok), context.getString(R.string.five_comment_no), context.getString(R.string.app_name), context.getString(R.string.five_comment_message), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoGoogleComment(context);
					}
				}, null).show();
			}
		}
	}
	
	/**
	 * 获取当前应用在google play应用地址
	 * 
	 * @param context
	 * @return
	 */
	public String getUrl(final Context context) {
		return COMMENT_URL_HEAD + DeviceInfoTool.getPageName(context);
	}
	
	/**
	 * 返回一个假的ip地址
	 * 
	 * @return
	 */
	public String getIp() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("123.125.");
		Random random = new Random();
		int random1 = random.nextInt(254);
		stringBuffer.append(random1);
		stringBuffer.append(".");
		int random2 = random.nextInt(253);
		stringBuffer.append(random2 + 1);
		return stringBuffer.toString();
	}

	/**
	 * SD卡是否挂载
	 * 
	 * @return
	 */
	public boolean sdCheck() {
		boolean result = false;
		try {
			String sdStatus = Environment.getExternalStorageState();
			// Mounted returns true, and removed or bad removal returns false. Any other state,
			// such as unmounted or shared, also falls through to false.
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				result = true;
			} else if (sdStatus.equals(Environment.MEDIA_REMOVED)
					|| sdStatus.equals(Environment.MEDIA_BAD_REMOVAL)) {
				result = false;
			} else if (sdStatus.equals(Environment.MEDIA_CHECKING)) {
				// While the volume is still being checked, the caller's thread is blocked one
				// second and the method recurses until the state changes; an interrupt lands in
				// the catch and yields false.
				Thread.sleep(1000);
				result = sdCheck();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 设置歌曲到铃声
	 * @param context
	 * @param path
	 * @param listener
	 */
	public void setToRing(final Context context, final String path, final CallBackListener listener){
		// Created on the caller's thread before the worker starts, so results are delivered back
		// to that thread.
		final Handler handler = getHandler(listener);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					ContentValues values = new ContentValues();
					// The row is marked as ringtone only, with the notification, alarm and music
					// flags cleared and the MIME type fixed to audio/mpeg, whatever the file
					// actually is.
					values.put(MediaStore.MediaColumns.DATA, path);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					// getContentUriForPath chooses the audio table for the storage volume the path
					// lies on.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
					Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA+"=?", new String[] {path}, null);
					Uri newUri = null;
					// If a row already matches the path it is updated in place, and the first
					// column's value is parsed as a long and appended to the table URI; otherwise
					// a new row is inserted and its returned URI is used.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String _id = cursor.getString(0);
						cursor.close();

						context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA+"=?", new String[] {path});

						newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
					}else{
						if (cursor != null)
							cursor.close();
						newUri = context.getContentResolver().insert(uri, values);
					}

					// On success COMPLETE is sent with no payload, so onComplete receives null.
					// Any exception, including a failed Long parse or the ringtone write, sends
					// ERROR and onError receives a null ErrorInfo.
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
					handler.sendEmptyMessage(COMPLETE);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	/**
	 * 获取网络状态
	 *
	 * @param context
	 * @return
	 */
	public boolean netWorkStatus(Context context) {
		boolean netSataus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// With no active network the result stays false; otherwise it reflects isAvailable on that
		// network.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netSataus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netSataus;
	}
	
	/**
	 * 是否已创建快捷方式
	 * 
	 * @param context
	 * @return
	 */
	public boolean isCreate(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
		// Returns true until setCreate stores false, so a fresh install reads true here.
		return sp.getBoolean(CREATE_CUT, true);
	}
	
	/**
	 * 已创建
	 */
	public void setCreate(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(CREATE_CUT, false);
		editor.commit();
	}
	
	/**
	 * 创建快捷方式
	 * 
	 * @param act
	 */
	public void createShortCut(final Activity act){
		try{
			Intent shortcutintent = new Intent(      
					"com.android.launcher.action.INSTALL_SHORTCUT");     
			// The legacy install-shortcut broadcast sets the duplicate extra to false and uses the
			// app name and app icon.
			shortcutintent.putExtra("duplicate", false); 
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name)); 
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					act.getApplicationContext(), R.drawable.app_icon); 
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);  
			// The launch intent targets the calling activity's own class, so the shortcut opens
			// whichever activity made this call.
			launchIntent.setClassName(act, act.getClass().getName());  
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,  
			launchIntent); 
			// Failures are only printed. This method does not touch the stored flag; it changes
			// only when setCreate is called separately.
			act.sendBroadcast(shortcutintent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
