/*
 * Plays a list of splash images over the Unity player view by alternating two ImageViews, so each
 * new image fades in while the previous one fades out on top of it. Every step ends by scheduling
 * a one-shot Timer task that calls back into the activity, because Timer tasks run on a background
 * thread and must not touch views. OnSplashShow starts the sequence and OnSplashNext advances it.
 * Once the list is used up, a close request hides it; otherwise a 20 s timeout sends a game-ready
 * message. SetActivity must be called first, since all view and resource work goes through
 * mActivity.
 */
package com.solrodor.android;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CCSplashView
{
    public static final int SPLASH_IMAGE_RES = 0;
    public static final int SPLASH_IMAGE_ASSET = 1;

    private static final int SET_APPEAR = 0;
    private static final int SET_TRANSITION_OUT = 1;
    private static final int SET_TRANSITION_IN = 2;
    private static final int SET_DISAPPEAR = 3;

    private static final long splashStayTime = 1000L;
    private static final long splashStayTimeOut = 20000L;
    private static final long disappearTime = 1000L;

    /**
     * Set by CloseSplash and cleared by OnSplashShow; when the list runs out, it decides between
     * hiding now and waiting for the timeout.
     */
    private boolean mSplashReqClose = false;
    /**
     * Becomes SPLASH_STATE_FINISH once every image has been shown without a close request, which
     * lets a later CloseSplash hide at once.
     */
    private int mSplashState = SPLASH_STATE_HIDE;
    /**
     * The incoming (front) image; mSplashView2 holds the outgoing one, so at most two views are
     * ever added.
     */
    private ImageView mSplashView1 = null;
    private ImageView mSplashView2 = null;
    /**
     * Counts images already shown and doubles as the index of the next one to load.
     */
    private int mPlayIndex = 0;
    private boolean mIsPlaying = false;
    private Timer mSplashTimer = null;
    private TimerTask mSplashTimerTask = null;
    private CCMirrorActivity mActivity = null;
    
    public static final int SPLASH_STATE_HIDE = 0;
    public static final int SPLASH_STATE_STEP = 1;
    public static final int SPLASH_STATE_FINISH = 2;

    protected String[] mSplashNameList = {"ic_splash", "ic_splash2"};
    protected int[] mSplashTypeList = {SPLASH_IMAGE_RES, SPLASH_IMAGE_RES};

    public CCSplashView()
    {
    }

    private void ClearImage()
    {
        if (null != mSplashView1)
        {
            mActivity.RemoveViewFromUnityPlayer(mSplashView1);
            mSplashView1 = null;
        }
        if (null != mSplashView2)
        {
            mActivity.RemoveViewFromUnityPlayer(mSplashView2);
            mSplashView2 = null;
        }
    }

    private void DoShowNextImage()
    {
        ImageView tmpImageView = null;
        // The oldest view is reused as the incoming one. First call: both views are null, so one
        // is created. Second call: mSplashView2 is still null, so another is created. From the
        // third call on, views are only recycled.
        if (null != mSplashView2)
        {
            tmpImageView = mSplashView2;
        }
        else
        {
            tmpImageView = new ImageView(mActivity);
            tmpImageView.setBackgroundColor(Color.parseColor("#000000"));
            tmpImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mActivity.AddViewToUnityPlayer(tmpImageView);
        }
        mSplashView2 = mSplashView1;
        mSplashView1 = tmpImageView;

        if (null != mSplashView2)
        {
            // The outgoing image is raised above the new one so its fade-out reveals the image
            // beneath; the parent's requestLayout applies the new order.
            mSplashView2.bringToFront();
            mSplashView2.getParent().requestLayout();
        }
        SetNextImage(tmpImageView);
        // The first image scales up from 10% while fading in; later images only fade in, under the
        // old one fading out over 1000 ms.
        tmpImageView.startAnimation(GetAnimationSet(mPlayIndex == 0 ? SET_APPEAR : SET_TRANSITION_IN));
        if (null != mSplashView2)
        {
            if (mPlayIndex > 0)
            {
                mSplashView2.startAnimation(GetAnimationSet(SET_TRANSITION_OUT));
            }
        }
        mPlayIndex += 1;
        OnSplashTimeNext();
    }

    //动画组合
    private AnimationSet GetAnimationSet(int key)
    {
        AnimationSet anim = null;
        switch (key)
        {
            //缩放、透明渐入
            case SET_APPEAR:
                anim = new AnimationSet(true);
                anim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
                // The scale grows from the view's centre.
                anim.addAnimation(new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                anim.setDuration(300);
                // Fill-after keeps the end state, so a faded-out view stays invisible instead of
                // snapping back.
                anim.setFillAfter(true);
                anim.setInterpolator(new DecelerateInterpolator());
                break;
            //透明转出
            case SET_TRANSITION_OUT:
                anim = new AnimationSet(true);
                anim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                anim.setDuration(1000);
                anim.setFillAfter(true);
                anim.setInterpolator(new DecelerateInterpolator());
                break;
            case SET_TRANSITION_IN:
                anim = new AnimationSet(true);
                anim.addAnimation(new AlphaAnimation(0.0f, 1f));
                anim.setDuration(300);
                anim.setFillAfter(true);
                anim.setInterpolator(new DecelerateInterpolator());
                break;
            //透明淡出
            case SET_DISAPPEAR:
                anim = new AnimationSet(true);
                anim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                anim.setDuration(disappearTime);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
            default:
                break;
        }
        return anim;
    }

    private void OnSplashHide()
    {
        mSplashState = SPLASH_STATE_HIDE;
        StopSplashTimeTask();
        try
        {
            // A second hide while already hidden returns here, so the disappear animation and
            // timer start only once.
            if (!mIsPlaying)
            {
                return;
            }
            mIsPlaying = false;
            if (null != mSplashView1)
            {
                mSplashView1.startAnimation(GetAnimationSet(SET_DISAPPEAR));
            }
            // After the one-second fade, the activity is asked to send the disappear message; the
            // timer was already stopped above.
            OnSplashTimeDisappear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void OnSplashTimeDisappear()
    {
        mSplashTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mActivity.DoSendDisappearSplashMessage();
            }
        };
        mSplashTimer = new Timer();
        mSplashTimer.schedule(mSplashTimerTask, splashStayTime);
    }

    private void OnSplashTimeNext()
    {
        OnSplashTimeNext(splashStayTime);
    }

    private void OnSplashTimeNext(long duration)
    {
        // Stopping first means only one step timer is ever pending.
        StopSplashTimeTask();
        mSplashTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mActivity.DoSendNextSplashMessage();
            }
        };
        mSplashTimer = new Timer();
        mSplashTimer.schedule(mSplashTimerTask, duration);
    }

    private void OnSplashTimeout()
    {
        // Reached when the list ends with no close request: a game-ready message is sent after 20
        // s unless CloseSplash hides first.
        mSplashState = SPLASH_STATE_FINISH;
        StopSplashTimeTask();
        mSplashTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mActivity.DoSendGameReadyMessage();
            }
        };
        mSplashTimer = new Timer();
        mSplashTimer.schedule(mSplashTimerTask, splashStayTimeOut);
    }

    private void SetNextImage(ImageView tmpImageView)
    {
        if (null == mSplashNameList || null == mSplashTypeList)
        {
            return;
        }
        // Indexes past the end clamp to the last entry: with two names and mPlayIndex 5, index 1
        // is used. A negative index only happens with an empty list.
        int index = mPlayIndex >= mSplashNameList.length ? mSplashNameList.length - 1 : mPlayIndex;
        if (index < 0)
        {
            return;
        }
        String filename = mSplashNameList[index];
        if (mSplashTypeList[index] == SPLASH_IMAGE_ASSET)
        {
            tmpImageView.setImageDrawable(getImageFromAssetsFile(filename));
        }
        else
        {
            // A non-asset name is looked up as a mipmap resource in the app's own package;
            // getIdentifier returns 0 when no such resource exists.
            int res = mActivity.getResources().getIdentifier(filename, "mipmap", mActivity.getPackageName());
            tmpImageView.setImageResource(res);
        }
    }

    private void StopSplashTimeTask()
    {
        if (null != mSplashTimerTask)
        {
            mSplashTimerTask.cancel();
            mSplashTimerTask = null;
        }
        if (null != mSplashTimer)
        {
            // Cancelling the Timer also ends its background thread.
            mSplashTimer.cancel();
            mSplashTimer = null;
        }
    }

    private Drawable getImageFromAssetsFile(String fileName)
    {
        Drawable drawable = null;
        AssetManager am = mActivity.getResources().getAssets();
        InputStream inStream = null;
        try
        {
            inStream = am.open(fileName);
            drawable = Drawable.createFromStream(inStream, null);
            inStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null when the asset cannot be opened, which leaves the ImageView without an image.
        return drawable;
    }

    public void CloseSplash()
    {
        mSplashReqClose = true;
        if (mSplashState == SPLASH_STATE_FINISH)
        {
            OnSplashHide();
        }
    }

    public void OnSplashDisappear()
    {
        StopSplashTimeTask();
        // Stops any pending timer before removing both views from the player.
        ClearImage();
    }

    public void OnSplashNext()
    {
        // With two names, the call after the second image sees mPlayIndex 2 and ends the sequence;
        // a null list ends it at once.
        if (null == mSplashNameList || mPlayIndex >= mSplashNameList.length)
        {
            if (mSplashReqClose)
            {
                OnSplashHide();
            }
            else
            {
                OnSplashTimeout();
            }
        }
        else
        {
            DoShowNextImage();
        }
    }

    public void OnSplashShow()
    {
        mSplashReqClose = false;
        // While playing, a repeated show only restarts the 20 s timeout if the list has already
        // finished; otherwise it is ignored.
        if (mIsPlaying)
        {
            if (mSplashState == SPLASH_STATE_FINISH)
            {
                OnSplashTimeout();
            }
            return;
        }
        try
        {
            mIsPlaying = true;
            mPlayIndex = 0;
            mSplashState = SPLASH_STATE_STEP;
            DoShowNextImage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void SetActivity(CCMirrorActivity activity)
    {
        mActivity = activity;
    }

    public void SetSplashInfo(String[] splashNameList, int[] splashTypeList)
    {
        // The two arrays are read with the same index, so entry i of the type list gives the
        // source kind of name i.
        mSplashNameList = splashNameList;
        mSplashTypeList = splashTypeList;
    }
}
