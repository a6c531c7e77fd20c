package com.zalveren.miaolive.third.banner;

/**
 * Makes the holder of one banner page (CBPageAdapter casts the result to BannerHolder).
 */
public interface BannerHolderCreator {
    Object createHolder();
}
