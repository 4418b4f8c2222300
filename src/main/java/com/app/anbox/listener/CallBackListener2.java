/*
 * Callback contract like CallBackListener that also reports cancellation through a separate
 * no-argument method.
 */
package com.app.anbox.listener;

import com.app.anbox.errorinfo.ErrorInfo;

import java.util.HashMap;

public interface CallBackListener2 {

	public void onComplete(HashMap<String, Object> data);
	
	public void onError(ErrorInfo error);
	
	public void onCancel();
	
}
