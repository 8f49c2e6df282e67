/*
 * Shows AdMob banner and interstitial ads over an Activity's RelativeLayout, making every ad view
 * change inside runOnUiThread. The constructor starts loading an interstitial at once, while the
 * banner is built only the first time setAdVisible asks to show it. setAdVisible routes each
 * request to the banner or the interstitial and resets the one-retry flags that the failure
 * callbacks read. When an interstitial closes, the user leaves the app through it, or a show finds
 * nothing ready, a new one is built and requested.
 */
package com.ox.blockmaniapuzzle;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobHelper {

    /**
     * Callback for when an interstitial ends, or when a show request finds nothing to show.
     */
    public interface IAdmobHelperListener
    {
        void AdmobHelper_InterstitialAdClosed();
    }

    private Activity activity;
    private RelativeLayout layout;
    private AdView bannerView;
    private InterstitialAd interstitialView;
    private String bannerId, interstitialId;

    /**
     * interstitialLoaded is set by onAdLoaded and cleared whenever a new interstitial is built;
     * bannerLoaded turns true on the first banner load and then stays true.
     */
    private boolean interstitialLoaded, bannerLoaded;
    /**
     * Each allows one automatic retry after a failed load; both go back to false on every
     * setAdVisible call.
     */
    private boolean isBannerReloaded, isInterstitialReloaded;
    private IAdmobHelperListener admobHelperListener;

    public AdmobHelper(Activity activity, RelativeLayout layout, String bannerId, String interstitialId) {
        this.activity = activity;
        this.layout = layout;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;

        createInterstitialView();
    }

    public void setAdmobHelperListener(IAdmobHelperListener admobHelperListener)
    {
        this.admobHelperListener = admobHelperListener;
    }

    private void createBannerView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView = new AdView(activity);
                bannerView.setAdUnitId(bannerId);
                bannerView.setAdSize(AdSize.BANNER);

                final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Later reloads from setAdVisible fire onAdLoaded again; the flag keeps
                        // the same view from being added to the layout a second time.
                        if( !bannerLoaded ) {
                            layout.addView(bannerView, adParams);
                            bannerLoaded = true;
                        }
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // One retry per setAdVisible call, so repeated failures do not trigger
                        // reload after reload.
                        if( !isBannerReloaded ) {
                            bannerView.loadAd(new AdRequest.Builder().build());
                            isBannerReloaded = true;
                        }
                        super.onAdFailedToLoad(i);
                    }
                });
                bannerView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void createInterstitialView()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the new ad is built, so a show request that arrives while it
                // loads takes the not-ready path in setAdVisible.
                interstitialLoaded = false;

                interstitialView = new InterstitialAd(activity);
                interstitialView.setAdUnitId(interstitialId);
                interstitialView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLeftApplication() {
                        // A fresh interstitial is built and requested as the user leaves the app
                        // through the ad.
                        createInterstitialView();
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        interstitialLoaded = true;
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A hidden interstitial is not requested again; the next show builds a new one.
                        if( !isInterstitialReloaded && interstitialView != null ) {
                            isInterstitialReloaded = true;
                            interstitialView.loadAd(new AdRequest.Builder().build());
                        }
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        // When called on the UI thread, runOnUiThread runs its action at once, so
                        // the listener hears of the close before the replacement interstitial is
                        // built.
                        notifyInterstitialAdClosed();
                        createInterstitialView();
                        super.onAdClosed();
                    }
                });

                interstitialView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void setAdVisible( final boolean isBanner, final boolean isVisible )
    {
        // Reset on the caller's thread before the runnable is posted, so each visibility request
        // restores one retry for both ad kinds.
        isBannerReloaded = false;
        isInterstitialReloaded = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( isBanner ) {
                    if( isVisible ) {
                        if( bannerView == null ) {
                            createBannerView();
                        } else {
                            // A banner that never loaded is requested again instead of shown; once
                            // bannerLoaded is true, later calls only toggle its visibility.
                            if( bannerLoaded ) {
                                bannerView.setVisibility(View.VISIBLE);
                            } else {
                                bannerView.loadAd(new AdRequest.Builder().build());
                            }
                        }
                    } else {
                        if( bannerView != null ) {
                            bannerView.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    if( isVisible ) {
                        if( interstitialLoaded && interstitialView != null ) {
                            interstitialView.show();
                        } else {
                            // Nothing is ready, or it was hidden: the listener is told the ad is
                            // closed even when nothing is shown, so callers waiting on it always
                            // continue, and a fresh interstitial is requested for next time.
                            notifyInterstitialAdClosed();
                            createInterstitialView();
                        }
                    } else {
                        // Hiding drops the reference; interstitialLoaded is left as it is, but the
                        // null check above sends the next show request to the rebuild path.
                        interstitialView = null;
                    }
                }

            }
        });
    }

    private void notifyInterstitialAdClosed()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( admobHelperListener != null )
                    admobHelperListener.AdmobHelper_InterstitialAdClosed();
            }
        });
    }
}
