/*
 * Declares the invitation flow: fetching this device's code and friend count, redeeming a friend's
 * code, and checking the stored redeemed flag. It also hands an invite message to email, social
 * apps, the clipboard or a generic share sheet. Results of the two network calls arrive through
 * CallBackListener.
 */
package com.app.anbox.invitation;

import android.app.Activity;
import android.content.Context;

import com.app.anbox.listener.CallBackListener;

public interface IInvitationLogic {
	/**
	 * 获取邀请码
	 * @param context
	 * @param getWeb true 访问服务器 更新邀请码和邀请人数
	 * @param listener
	 * @return InvitationModel
	 */
	InvitationModel login(Context context,boolean getWeb,CallBackListener listener);
	/**
	 * 输入邀请码
	 * @param context
	 * @param dataObj 邀请码
	 * @param listener
	 */
	void invitation(Context context,String dataObj,CallBackListener listener);
	/**
	 * 判断是否输入过邀请码
	 * @param context
	 */
	boolean isInvitated(Context context);	
	
	void sendMessageByEmail(Context context,String message);
	void sendMessageByTwitter(Context context,String message);
	void sendMessageByLine(Context context,String message);
	void sendMessageByMixi(Context context,String message);
	void sendMessageByFacebook(Activity context,String message,CallBackListener callBackListener);

    void copyId(Context context,String message,String id);
    void sendMessageByOther(Context context, String message);
}
