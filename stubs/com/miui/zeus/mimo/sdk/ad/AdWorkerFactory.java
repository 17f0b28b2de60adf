/*
 * Stand-in for the Mimo ad SDK's workers (an ad service, not rebuilt here). No ad is fetched: a
 * load reports one ad loaded on the main looper, and the worker is ready from then until it is
 * shown or recycled. An interstitial is a plain view put on the container: clicking it reports a
 * click, and its close view dismisses it. A rewarded video is presented, started, completed and
 * dismissed at once.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    private static final String TAG = "MimoSdk";

    /**
     * adType is ignored in this stub and every worker is an interstitial, unlike the Mimo SDK,
     * which picks the kind of worker by ad type.
     */
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
        return new InterstitialWorker(context, container, listener);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String codeId, AdType adType) {
        return new RewardVideoWorker(codeId);
    }

    /**
     * A load reports one ad on the main looper; the worker is ready from then.
     */
    private abstract static class Worker {
        boolean mReady;

        void reportLoaded(final String what, final MimoAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                mReady = true;
                Log.i(TAG, what + " loaded");
                listener.onAdLoaded(1);
            });
        }

        public boolean isReady() {
            return mReady;
        }
    }

    private static class InterstitialWorker extends Worker implements IAdWorker {
        private final Context mContext;
        private final ViewGroup mContainer;
        private final MimoAdListener mListener;
        private View mAdView;

        InterstitialWorker(Context context, ViewGroup container, MimoAdListener listener) {
            mContext = context;
            mContainer = container;
            mListener = listener;
        }

        @Override
        public void load(String codeId) {
            reportLoaded("interstitial " + codeId, mListener);
        }

        @Override
        public void show() {
            mReady = false;
            FrameLayout ad = new FrameLayout(mContext);
            ad.setBackgroundColor(Color.DKGRAY);
            ad.setContentDescription("ad");
            ad.setOnClickListener(v -> mListener.onAdClick());
            TextView close = new TextView(mContext);
            close.setText("X");
            close.setTextColor(Color.WHITE);
            close.setContentDescription("close");
            close.setOnClickListener(v -> {
                mContainer.removeView(ad);
                mListener.onAdDismissed();
            });
            ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            mContainer.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mAdView = ad;
            mListener.onAdPresent();
        }

        @Override
        public void recycle() {
            mReady = false;
            mContainer.removeView(mAdView);
            Log.i(TAG, "interstitial worker recycled");
        }
    }

    private static class RewardVideoWorker extends Worker implements IRewardVideoAdWorker {
        private final String mCodeId;
        private MimoRewardVideoListener mListener;

        RewardVideoWorker(String codeId) {
            mCodeId = codeId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            mListener = listener;
        }

        @Override
        public void load() {
            reportLoaded("reward video " + mCodeId, mListener);
        }

        @Override
        public void show() {
            if (!mReady) {
                throw new IllegalStateException("no reward video loaded for " + mCodeId);
            }
            mReady = false;
            mListener.onAdPresent();
            mListener.onVideoStart();
            mListener.onVideoComplete();
            mListener.onAdDismissed();
        }

        @Override
        public void recycle() {
            mReady = false;
            Log.i(TAG, "reward video worker recycled " + mCodeId);
        }
    }
}
