/*
 * Plays gift animations one at a time from a FIFO queue. The first gift comes from the arguments
 * and later ones are added with addGift. For each gift, both head images are loaded as
 * circle-cropped bitmaps, then the SVGA file at the gift's URL is parsed and played once with
 * those heads injected, while the title layout and a chat line announce the gift. The view's
 * callback, a bad URL or a parse error all lead to playNext. playNext reports the finished gift to
 * RoomActivity, then starts the next queued gift or removes this fragment once the queue is empty.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zalveren.miaolive.callback.SvgaRepeatListener;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.SVGAGift;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.view.BigGiftTitleLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mg.com.mlive.mliveapp.R;

public class SVGAAnimFragment extends Fragment {

    @BindView(R.id.iv_svga)
    SVGAImageView ivSvga;
    @BindView(R.id.rl_big_gift_layout)
    BigGiftTitleLayout rlBigGiftLayout;
    View rootView;

    private SVGAParser svgaParser;
    private SVGAGift currentGift;
    private List<SVGAGift> giftQueue = new ArrayList<>();

    /**
     * The argument key is the runtime class's simple name, while onCreate reads with Gift's simple
     * name, so the gift is found only when those two names match.
     */
    public static SVGAAnimFragment newInstance(Gift gift) {
        SVGAAnimFragment fragment = new SVGAAnimFragment();
        Bundle args = new Bundle();
        SVGAGift s_Gift = new SVGAGift(gift);
        args.putParcelable(gift.getClass().getSimpleName(), s_Gift);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            currentGift = args.getParcelable(Gift.class.getSimpleName());
        }
        svgaParser = new SVGAParser(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.svga_anim_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is installed before the first play so that the end of each animation
        // advances the queue through playNext.
        ivSvga.setCallback((SvgaRepeatListener) SVGAAnimFragment.this::playNext);
        loadHeadsAndPlay(currentGift);
    }

    /**
     * 加载好head image
     */
    private void playWithHeads(@Nullable final Bitmap fromHead, @Nullable final Bitmap toHead) {
        URL svgaUrl;
        try {
            // An unparseable URL skips this gift entirely; no title or chat line is shown for it.
            svgaUrl = new URL(currentGift.getUrl());
        } catch (MalformedURLException e) {
            playNext();
            return;
        }

        svgaParser.parse(svgaUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull final SVGAVideoEntity videoItem) {
                // A null activity means the fragment has been detached while parsing, so the
                // result is dropped.
                if (getActivity() == null) return;
                final SVGADynamicEntity dynamicEntity = createDynamicEntity(fromHead, toHead);
                SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                ivSvga.setImageDrawable(drawable);
                // A single loop makes the view's callback fire after one pass, which drives
                // playNext.
                ivSvga.setLoops(1);
                ivSvga.startAnimation();
                // The title and chat line appear only once parsing has succeeded, so gifts whose
                // files fail to parse are never announced.
                showGift(currentGift);
            }

            @Override
            public void onError() {
                playNext();
            }
        });
    }

    private SVGADynamicEntity createDynamicEntity(@Nullable Bitmap fromHead, @Nullable Bitmap toHead) {
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        // The sender's head fills the "righthead" image slot and the receiver's fills "lefthead";
        // a null bitmap leaves that slot as drawn in the file.
        if (fromHead != null)
            dynamicEntity.setDynamicImage(fromHead, "righthead");
        if (toHead != null)
            dynamicEntity.setDynamicImage(toHead, "lefthead");
        return dynamicEntity;
    }

    /**
     * 加载所有的图片,好了后播放
     */
    private void loadHeadsAndPlay(SVGAGift gift) {
        // concat keeps the order as sender head then receiver head. A Glide failure or the
        // 3-second timeout on the whole load replaces the result with an empty list, so one failed
        // head drops both, and the animation still plays without heads. RxLife ties the
        // subscription to this fragment's lifecycle.
        Observable.concat(loadHeadBitmap(gift.getFromHead()), loadHeadBitmap(gift.getToHead()))
                .toList(2)
                .timeout(3L, TimeUnit.SECONDS)
                .onErrorReturnItem(new ArrayList<>())
                .doOnSuccess(list -> {
                    // pad so that both head slots can be read
                    while (list.size() < 2) {
                        list.add(null);
                    }
                })
                .as(com.rxjava.rxlife.RxLife.as(this))
                .subscribe(this::playHeads);
    }

    private void playHeads(List<Bitmap> list) throws Exception {
        // After padding, the list always holds two entries, so both indexes are in range even when
        // loading failed.
        playWithHeads(list.get(0), list.get(1));
    }

    private Observable<Bitmap> loadHeadBitmap(String headUrl) {
        // fromFuture blocks until Glide's future completes, which is why the subscription is moved
        // onto the io scheduler.
        return Observable.fromFuture(Glide.with(this).asBitmap().load(headUrl).apply(new RequestOptions().circleCrop()).submit())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void playNext() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (activity instanceof RoomActivity) {
            ((RoomActivity) activity).showSvgaGift(currentGift);
        }
        if (giftQueue.size() > 0) {
            currentGift = giftQueue.remove(0);
            loadHeadsAndPlay(currentGift);
        } else {
            // The fragment removes itself once nothing is queued, allowing state loss so that a
            // late callback does not throw.
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().remove(SVGAAnimFragment.this).commitAllowingStateLoss();
        }
    }

    public void showGift(SVGAGift svgaGift) {
        rlBigGiftLayout.setVisibility(View.VISIBLE);
        // The title layout uses currentGift rather than the parameter; the only shown caller
        // passes currentGift, so both are the same.
        rlBigGiftLayout.setGift(currentGift);
        Chat giftChat = new Chat(svgaGift);
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (activity instanceof RoomActivity) {
            ((RoomActivity) activity).showChat(giftChat);
        }
    }


    /**
     * Queuing does not start playback; queued gifts are reached only through playNext after the
     * current one ends or fails.
     */
    public void addGift(Gift gift) {
        giftQueue.add(new SVGAGift(gift));
    }

}
