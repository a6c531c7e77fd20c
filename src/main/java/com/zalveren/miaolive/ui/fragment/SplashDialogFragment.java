/*
 * Shows a full-screen splash dialog with a non-looping banner of ads and a countdown ring that
 * closes the dialog by itself after about five seconds. onViewCreated fills the banner from the
 * serialized ad list in the arguments and sets the ring to 100. onResume starts or continues a
 * Handler loop that lowers the ring by one every 50 ms, and onPause stops that loop. Skipping, the
 * countdown reaching zero, or clicking an ad that has a link or a room id all go through
 * stopAndDismiss. That method cancels the loop, dismisses the dialog and posts an EventFlow on
 * EventBus.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.event.EventFlow;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.third.banner.ImageBannerHolder;
import com.zalveren.miaolive.third.banner.BannerHolderCreator;
import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.ui.view.RoundProgressBar;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.TimeFormatter;

import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

public class SplashDialogFragment extends DialogFragment implements OnItemClickListener {

    private RoundProgressBar progressBar;
    /**
     * Each run lowers progress by one and reschedules itself 50 ms later. Starting from 100, that
     * is 100 steps, about 5 seconds, before dismissal. It relies on handler being set, which
     * onResume does before the first post.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(progressBar.getProgress() - 1);
            if (progressBar.getProgress() == 0) {
                stopAndDismiss();
            } else {
                handler.postDelayed(this, 50);
            }
        }
    };
    private Handler handler;
    /**
     * Ads taken from the arguments. onItemClick indexes into this list with the banner's page
     * index.
     */
    private List<SplashAd> splashAds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ConvenientBanner splashAd = view.findViewById(R.id.splash_ad);
        Bundle arguments = getArguments();
        if (arguments != null) {
            {
                // Ads arrive under the key "splash_ad_list" as a Serializable list. Without
                // arguments the banner stays empty, and only the countdown and the skip button can
                // close the dialog.
                splashAds = (List<SplashAd>) arguments.getSerializable("splash_ad_list");
                splashAd.setPages(new BannerHolderCreator() {
                            @Override
                            public Object createHolder() {
                                return newHolder();
                            }

                            public ImageBannerHolder newHolder() {
                                return new ImageBannerHolder<SplashAd>();
                            }
                        },
                        splashAds).setCanLoop(false);
                splashAd.setOnItemClickListener(this);
            }
        }
        progressBar = view.findViewById(R.id.timerTick);
        progressBar.setMax(100);
        // Starting at the maximum makes the ticker count 100 steps down to zero.
        progressBar.setProgress(100);
        view.findViewById(R.id.skip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the skip under "Home_Skip" with the current formatted time before
                // closing.
                Analytics.with(getContext()).put("date", TimeFormatter.formatNow()).report("Home_Skip");
                stopAndDismiss();
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.ActivityDialog_SplashDialog) {
            @Override
            public void onBackPressed() {

            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the handler and ticks at once. Later resumes continue from the
        // current progress after one 50 ms step, because onPause only removed the pending tick and
        // left the progress as it was.
        if (handler == null) {
            handler = new Handler();
            handler.post(progressTicker);
        } else {
            handler.postDelayed(progressTicker, 50);
        }
    }

    private void dismissWithFlow() {
        dismissAllowingStateLoss();
        // Subscribers to EventFlow are notified after the dialog has been asked to close.
        EventBus.getDefault().post(new EventFlow());
    }

    @Override
    public void onItemClick(int index) {
        if (getActivity() == null) {
            return;
        }

        SplashAd splashAd = splashAds.get(index);
        // An ad with no link text and a room id of 0 is ignored. The click does nothing and the
        // countdown keeps running.
        if (!ListUtils.hasText(splashAd.getLink())) {
            if (splashAd.getRoomId() == 0) {
                return;
            }
        }
        AppHolder appHolder = (AppHolder) getActivity().getApplication();
        // The chosen ad is stored on the application object, where it stays after the splash
        // closes.
        appHolder.setSplashAd(splashAd);
        stopAndDismiss();
    }

    private void stopAndDismiss() {
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
        dismissWithFlow();
    }


}
