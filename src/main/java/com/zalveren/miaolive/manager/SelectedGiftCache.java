/*
 * Keeps the currently selected gifts as an ordered list with at most one entry per gift id,
 * reusing the Gift objects in GiftManager's loaded catalogue. Every method matches by gift id
 * only: add, remove by position, look up and clear.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.Gift;

import java.util.ArrayList;
import java.util.List;

public class SelectedGiftCache {

    private static SelectedGiftCache instance;

    private List<Gift> gifts = new ArrayList<>();

    public static SelectedGiftCache getInstance() {
        if (instance == null) {
            synchronized (SelectedGiftCache.class) {
                instance = new SelectedGiftCache();
            }
        }
        return instance;
    }

    /**
     * Scans twice: the held list to reject a duplicate, then the catalogue. Returns true only when
     * a catalogue gift was appended.
     */
    public boolean addGift(int giftId) {
        for (Gift gift : gifts) {
            if (gift.getGiftId() == giftId) {
                return false;
            }
        }
        for (Gift gift : GiftManager.getInstance(AppHolder.getInstance())
                .getGifts()) {
            if (gift.getGiftId() == giftId) {
                return gifts.add(gift);
            }
        }
        return false;
    }

    /**
     * Returns the removed Gift, or null when nothing matched. Only the first entry with that id is
     * removed.
     */
    public Gift removeGift(int giftId) {
        List<Gift> selectedGifts = gifts;
        for (int position = 0; position < selectedGifts.size(); position++) {
            Gift gift = selectedGifts.get(position);
            if (gift.getGiftId() == giftId) {
                return selectedGifts.remove(position);
            }
        }
        return null;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public Gift findGift(int giftId) {
        for (Gift gift : gifts) {
            if (gift.getGiftId() == giftId) {
                return gift;
            }
        }
        return null;
    }

    /**
     * Empties only this selection; the catalogue in GiftManager is not touched.
     */
    public void clear() {
        gifts.clear();
    }
}
