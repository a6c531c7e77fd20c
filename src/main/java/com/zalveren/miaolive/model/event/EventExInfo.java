/*
 * Plain holder of five integers (grade level, current and next experience, nUserIDx and
 * nCheckHeadStatus) with one getter and one setter per field and no logic of its own. Every field
 * stays 0 until it is set.
 */
package com.zalveren.miaolive.model.event;

public class EventExInfo {
    /**
     * curExp and nextExp are stored as given, and nothing here checks how they relate to each
     * other.
     */
    private int gradeLevel;
    private int curExp;
    private int nextExp;
    private int nUserIDx;
    private int nCheckHeadStatus;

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

    public int getnUserIDx() {
        return nUserIDx;
    }

    public void setnUserIDx(int nUserIDx) {
        this.nUserIDx = nUserIDx;
    }

    public int getnCheckHeadStatus() {
        return nCheckHeadStatus;
    }

    public void setnCheckHeadStatus(int nCheckHeadStatus) {
        this.nCheckHeadStatus = nCheckHeadStatus;
    }
}
