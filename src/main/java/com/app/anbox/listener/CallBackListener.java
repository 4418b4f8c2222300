/*
 * Callback contract that delivers either a key-value result map or an ErrorInfo failure.
 */
package com.app.anbox.listener;

import com.app.anbox.errorinfo.ErrorInfo;

import java.util.HashMap;

public interface CallBackListener {

	public void onComplete(HashMap<String, Object> data);
	
	public void onError(ErrorInfo error);
	
}
