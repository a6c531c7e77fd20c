package com.zalveren.miaolive.third.banner;

/**
 * A tap on a banner page; position is the index in the banner's data list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
