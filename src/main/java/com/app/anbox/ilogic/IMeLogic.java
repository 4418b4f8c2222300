/*
 * Declares the browsing requests: video categories and rankings, iTunes and location rankings,
 * categories with their details, a new-items ranking and a keyword lookup through searchThink.
 * Every method returns void and delivers its result through the given CallBackListener.
 */
package com.app.anbox.ilogic;

import android.content.Context;

import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.CateModel;
import com.app.anbox.model.VideoCategoryModel;

public interface IMeLogic {

    public void getYTCategory(CallBackListener listener);

    public void getYTRank(VideoCategoryModel model, String type, CallBackListener listener);
    public void getItunesRank(Context context, CallBackListener listener);

    public void getCate(Context context, CallBackListener listener);

    public void getCateDetail(Context context, CateModel model, CallBackListener listener);
    public void getLocationRank(Context context, String url, CallBackListener listener);

    public void getNewRank(Context context, CallBackListener listener);
    public void searchThink(Context context, String keyWord, CallBackListener listener);


}
