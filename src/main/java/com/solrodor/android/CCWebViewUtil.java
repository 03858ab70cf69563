/*
 * Manages one full-screen WebView, placed in a FrameLayout added over the Unity activity, through
 * a lazily created singleton. Every view change is posted with runOnUiThread, so the public
 * methods can be called from any thread. createWebView must run first; loadUrl, margin and
 * visibility calls do nothing until its posted work has set mWebView. Creation is reported back
 * with the "OnWebViewCreate" message.
 */
package com.solrodor.android;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public final class CCWebViewUtil {
    private volatile WebView mWebView = null;
    private FrameLayout mWebLayout = null;
    /**
     * True from a createWebView call until its posted runnable finishes, so overlapping create
     * calls are ignored.
     */
    private volatile boolean mIsCreating = false;

    private CCWebViewUtil() {
    }

    private static class CCWebViewUtilInstance{
        private static final CCWebViewUtil instance = new CCWebViewUtil();
    }

    public static CCWebViewUtil getInstance() {
        return CCWebViewUtilInstance.instance;
    }

    private WebView generateWebViewInst() {
        WebView tmpWebView = new WebView(UnityPlayer.currentActivity);
        // The view starts GONE and shows only after setWebViewVisibility(true); the transparent
        // background keeps the game visible behind the page.
        tmpWebView.setVisibility(View.GONE);
        tmpWebView.setFocusable(true);
        tmpWebView.setFocusableInTouchMode(true);
        tmpWebView.setWebChromeClient(new WebChromeClient());
        tmpWebView.setWebViewClient(new WebViewClient());
        tmpWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings wvs = tmpWebView.getSettings();
        wvs.setSupportZoom(false);
        wvs.setJavaScriptEnabled(true);
        wvs.setPluginState(WebSettings.PluginState.ON);
        wvs.setCacheMode(WebSettings.LOAD_NO_CACHE);
        return tmpWebView;
    }

    private void onDestroyWebView() {
        if (null != mWebLayout) {
            if (null != mWebView) {
                // The web view is detached from the layout and destroyed before the layout is
                // removed from the activity's content.
                mWebLayout.removeView(mWebView);
                mWebView.destroy();
            }
            ((ViewGroup) mWebLayout.getParent()).removeView(mWebLayout);
            mWebLayout = null;
        }
        mWebView = null;
    }

    public void createWebView() {
        if (mIsCreating) {
            return;
        }
        mIsCreating = true;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier layout is removed first, so at most one overlay exists.
                onDestroyWebView();
                WebView tmpWebView = generateWebViewInst();
                FrameLayout tmpLayout = new FrameLayout(UnityPlayer.currentActivity);
                UnityPlayer.currentActivity.addContentView(tmpLayout,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                tmpLayout.setFocusable(true);
                tmpLayout.setFocusableInTouchMode(true);
                tmpLayout.addView(tmpWebView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                mWebLayout = tmpLayout;
                mWebView = tmpWebView;
                // Cleared only after both fields are set, so a new create is accepted only when
                // the previous one has finished.
                mIsCreating = false;
                CCMirrorActivity.SendMessageToUnity("OnWebViewCreate");
            }
        });
    }

    public void destroyWebView() {
        // mWebView is checked on the calling thread, so a destroy issued before a pending create
        // has run does nothing.
        if (null != mWebView) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDestroyWebView();
                }
            });
        }
    }

    public void loadUrl(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    //leftMargin topMargin rightMargin bottomMargin
    public void setWebViewMargins(int left, int top, int right, int bottom) {
        // The params are built on the caller's thread and captured by the runnable. Each call
        // replaces the previous margins, which are in pixels.
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    mWebView.setLayoutParams(params);
                }
            }
        });
    }

    public void setWebViewVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    if (visibility) {
                        mWebView.setVisibility(View.VISIBLE);
                        // Focus goes to the layout and then to the web view, so key and touch
                        // input reach the page.
                        mWebLayout.requestFocus();
                        mWebView.requestFocus();
                    } else {
                        mWebView.setVisibility(View.GONE);
                    }

                }
            }
        });
    }
}
