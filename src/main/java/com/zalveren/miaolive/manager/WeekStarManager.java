/*
 * Holds the current week-star list in a singleton and answers whether a user id belongs to it.
 * setWeekStars replaces the list by reference, and isWeekStar scans it in order, treating a null
 * or empty list as having no stars.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.WeekStar;

import java.util.List;

public class WeekStarManager {
    private List<WeekStar> weekStars;
    private static WeekStarManager instance;

    private WeekStarManager() {
    }


    public static WeekStarManager getInstance() {
        if (instance == null) {
            synchronized (WeekStarManager.class) {
                if (instance == null) {
                    instance = new WeekStarManager();
                }
            }
        }
        return instance;
    }

    public List<WeekStar> getWeekStars() {
        return weekStars;
    }

    public void setWeekStars(List<WeekStar> weekStars) {
        this.weekStars = weekStars;
    }

    /**
     * Matches userIdx against each entry's user id; until setWeekStars supplies a non-empty list,
     * every id gives false.
     */
    public boolean isWeekStar(int userIdx) {
        if (weekStars != null && weekStars.size() > 0) {
            for (WeekStar star : weekStars) {
                if (star.getUserId() == userIdx) {
                    return true;
                }
            }
        }
        return false;
    }
}
