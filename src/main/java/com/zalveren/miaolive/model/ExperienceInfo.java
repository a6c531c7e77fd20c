/*
 * Carries a user's grade level, their current experience and the experience the next grade needs.
 * Every field has a setter, so the socket code fills it one value at a time rather than by JSON
 * mapping.
 */
package com.zalveren.miaolive.model;

/**
 * A user's grade level and experience, from the socket.
 */
public class ExperienceInfo {

    private int userIdx;
    private int gradeLevel;
    private int curExp;
    private int nextExp;

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public int getNextExp() {
        return nextExp;
    }

    public void setNextExp(int nextExp) {
        this.nextExp = nextExp;
    }
}
