/*
 * Places web-page ads into host layouts, keeping one WebView per ad kind (banner, icon strip, big
 * rectangle) so each page loads once and is then moved between containers on later calls.
 * addAdToView takes the web path unless the static ad number selects the SDK path and the language
 * starts with "ja", and that path shows nothing. Big ads are attached after a half-second delay: a
 * background thread sleeps, then messages a Handler, which adds the view to the container and
 * params last recorded in fields unless onDestory has set isEnd. The static instance and ad number
 * are shared by all callers of getInstance.
 */
package com.app.anbox.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.anbox.tool.DeviceInfoTool;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak", "NewApi"})
public class AdBox {
    // Banner WebView, created and loaded on the first AD_WEB request and reused afterwards; the
    // icon and big views below follow the same rule for their types.
    private WebView webAdView;

    private WebView iconAdView;

    private WebView bigAdView;

    private static AdBox adBox;
    public static final int AD_SDK_IMOBILE = 1;
    public static final int AD_WEB = 0;

    // Chooses the ad source in addAdToView; starts at AD_WEB and any value other than
    // AD_SDK_IMOBILE also ends on the web path.
    private static int adNumber = 0;

    public static int getAdNumber() {
        return adNumber;
    }

    public static void setAdNumber(int adNumber) {
        AdBox.adNumber = adNumber;
    }

    // Setting isEnd makes a delayed big-ad attach still pending on this instance do nothing;
    // clearing adBox means the next getInstance builds a fresh object with no cached views.
    public void onDestory() {
        isEnd = true;
        adNumber = 0;
        adBox = null;
    }

    public static AdBox getInstance() {
        if (adBox == null) {
            adBox = new AdBox();
        }
        return adBox;
    }

    // Returns an object separate from the shared instance, with its own views and fields.
    public static AdBox newInstance() {
        return new AdBox();
    }

    private AdBox() {

    }

    // Example: adNumber 1 with a language starting "en", or adNumber 2 with any language, both
    // reach addWebAdToView.
    public void addAdToView(final Context context, String url, final ViewGroup viewGroup, AdType type) {
        if (getAdNumber() == AD_WEB) {
            addWebAdToView(context, url, viewGroup, type);
        } else if (getAdNumber() == AD_SDK_IMOBILE && DeviceInfoTool.getLanguage().startsWith("ja")) {
            addSdkAdToView(context, viewGroup, type);
        } else {
            addWebAdToView(context, url, viewGroup, type);
        }
    }


    // The context must be an Activity because it is cast to read display metrics; sizes are in dp
    // scaled by density, so density 2.0 gives a 640x100 px banner. Only the first call for a type
    // loads its url, and later urls for that type are ignored.
    private void addWebAdToView(final Context context, String url, final ViewGroup viewGroup, AdType type) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        if (type == AdType.AD_WEB) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density));
            if (webAdView == null) {
                webAdView = getWebAd(context);
                webAdView.loadUrl(url);
            }
            // A view can have only one parent, so it is detached from its previous container
            // first; otherwise addView would throw.
            if (webAdView.getParent() != null) {
                ((ViewGroup) webAdView.getParent()).removeView(webAdView);
            }
            // A null container, as AdDialog.init passes, only creates and preloads the view
            // without showing it.
            if (viewGroup != null) {
                viewGroup.addView(webAdView, params);
            }
        } else if (type == AdType.AD_ICON) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (320 * density), (int) (60 * density));
            if (iconAdView == null) {
                iconAdView = getWebAd(context);
                iconAdView.loadUrl(url);
            }
            if (iconAdView.getParent() != null) {
                ((ViewGroup) iconAdView.getParent()).removeView(iconAdView);
            }
            if (viewGroup != null) {
                viewGroup.addView(iconAdView, params);
            }
        } else if (type == AdType.AD_BIG) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (300 * density), (int) (250 * density));
            if (bigAdView == null) {
                bigAdView = getWebAd(context);
                bigAdView.loadUrl(url);
            }
            if (bigAdView.getParent() != null) {
                ((ViewGroup) bigAdView.getParent()).removeView(bigAdView);
            }
            if (viewGroup != null) {
                // Container and params go into fields for the handler to read later; a second call
                // before the delay ends overwrites them.
                currentParams = params;
                currentViewGroup = viewGroup;
                // The thread sleeps 500 ms off the main thread and then sends a message, so the
                // actual addView runs on the Handler's looper thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
            }
        } else if (type == AdType.AD_ONE_ICON) {
            // This branch and the one below compute params but attach nothing.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (60 * density), (int) (60 * density));
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addSdkAdToView(final Context context, final ViewGroup viewGroup, AdType type) {
        // No ad SDK is bundled, so nothing is shown here.
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView getWebAd(final Context context) {
        WebView adWebView = new WebView(context);
        // Consuming ACTION_MOVE events blocks drag scrolling while taps still reach the page.
        adWebView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.setVerticalScrollBarEnabled(false);
        adWebView.getSettings().setJavaScriptEnabled(true);
        // File-URL cross-access settings are turned off only on API 16 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            adWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            adWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        adWebView.setBackgroundColor(Color.TRANSPARENT);
        adWebView.setWebViewClient(new WebViewClient() {
            // Counts error reloads for this WebView and is never reset, so the limit covers the
            // view's whole lifetime.
            private int reloads;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Reloads the same page on a reported error, three times at most.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (reloads++ < 3) {
                    view.reload();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        return adWebView;
    }

    public enum AdType {
        AD_WEB, AD_ICON, AD_BIG, AD_ONE_ICON;
    }

    // Set only by onDestory and read by mHandler.
    private boolean isEnd = false;
    private ViewGroup.LayoutParams currentParams;
    private ViewGroup currentViewGroup;

    // The no-argument Handler binds to the looper of the thread that constructed this AdBox; an
    // addView failure is printed and ignored.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isEnd) {
                try {
                    currentViewGroup.addView(bigAdView, currentParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
