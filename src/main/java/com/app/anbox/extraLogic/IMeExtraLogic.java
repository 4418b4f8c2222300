package com.app.anbox.extraLogic;

import android.content.Context;

import com.app.anbox.listener.CallBackListener;

/**
 * @function 为我模块额外逻辑处理
 *
 */
public interface IMeExtraLogic {
	/**
	 * 登录奖励
	 * @param context 上下文
	 * @param listener 回调方法
	 */
	public void loginRewards(Context context,CallBackListener listener);
	
	/**
	 * 更新收藏信息
	 * @param context 上下文
	 * @param number 收藏歌曲数量
	 * @param listener 回调方法
	 */
	public void updateCollection(Context context,int number,CallBackListener listener);
	
	/**
	 * 发送推送要使用的key到服务器
	 * @param context 上下文
	 * @param key  发送的key
	 * @param listener 回调方法
	 */
	public void sendPushTokenToServer(Context context,String key,CallBackListener listener);
	
	/**
	 * 获取本地推送时间
	 * @param context 上下文
	 * @param listener 回调方法-返回数据为String[]
	 */
	public void getLocalPushTime(Context context,CallBackListener listener);
	
	/**
	 * 获取公告信息
	 * @param context 上下文
	 * @param listener 回调方法-返回数据为String
	 */
	public void getNotice(Context context,CallBackListener listener);
	
	/**
	 * 发起Key更新请求
	 * @param context 上下文
	 * @param listener 回调方法
	 */
	public void keyUpdate(Context context,CallBackListener listener);
}
