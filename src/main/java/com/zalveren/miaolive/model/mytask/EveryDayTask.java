/*
 * Mutable record of one daily task: id, completion count, total count, status, start time and type
 * as ints, plus char buffers for content, name, picture URL and title. Each field has a plain
 * getter and setter. The array getters return the arrays themselves, so writing into a returned
 * array changes this object.
 */
package com.zalveren.miaolive.model.mytask;

public class EveryDayTask {

    int nID;//编号
    int nCompletion;//完成次数
    int nAllCpt;//所有次数
    int nTask_status;//任务状态
    int dwStartTime;
    int nType;//区分类型

    /**
     * The buffers start at 128, 64, 200 and 64 chars. Each setter swaps in whatever array it is
     * given, so these lengths hold only until a setter is called.
     */
    char[] szContent = new char[128];
    char[] szName = new char[64];
    char[] szPicUrl = new char[200];
    char[] szTitle = new char[64];

    public int getnID() {
        return nID;
    }

    public void setnID(int nID) {
        this.nID = nID;
    }

    public int getnCompletion() {
        return nCompletion;
    }

    public void setnCompletion(int nCompletion) {
        this.nCompletion = nCompletion;
    }

    public int getnAllCpt() {
        return nAllCpt;
    }

    public void setnAllCpt(int nAllCpt) {
        this.nAllCpt = nAllCpt;
    }

    public int getnTask_status() {
        return nTask_status;
    }

    public void setnTask_status(int nTask_status) {
        this.nTask_status = nTask_status;
    }

    public int getDwStartTime() {
        return dwStartTime;
    }

    public void setDwStartTime(int dwStartTime) {
        this.dwStartTime = dwStartTime;
    }

    public char[] getSzContent() {
        return szContent;
    }

    public void setSzContent(char[] szContent) {
        this.szContent = szContent;
    }

    public char[] getSzName() {
        return szName;
    }

    public void setSzName(char[] szName) {
        this.szName = szName;
    }

    public char[] getSzPicUrl() {
        return szPicUrl;
    }

    public void setSzPicUrl(char[] szPicUrl) {
        this.szPicUrl = szPicUrl;
    }

    public char[] getSzTitle() {
        return szTitle;
    }

    public void setSzTitle(char[] szTitle) {
        this.szTitle = szTitle;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }
}
