/*
 * Sign-in state in which signState -1 means nothing is loaded; haveTask tests exactly that, and
 * clear restores it while leaving maxCoin as it is.
 */
package com.zalveren.miaolive.model.mytask;

import java.io.Serializable;

public class SignInfo implements Serializable {
    private int signState = -1;
    private int signDay;
    private int maxCoin;

    public SignInfo() {
    }

    public SignInfo(int signState, int signDay, int maxCoin) {
        this.signState = signState;
        this.signDay = signDay;
        this.maxCoin = maxCoin;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public int getSignDay() {
        // When signState is 0, the day reported is one less than stored (signDay 5 reads as 4);
        // any other state returns signDay unchanged.
        return signState == 0 ? signDay - 1 : signDay;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public int getMaxCoin() {
        return maxCoin;
    }

    public void setMaxCoin(int maxCoin) {
        this.maxCoin = maxCoin;
    }

    public boolean haveTask() {
        return signState != -1;
    }

    public void clear() {
        signState = -1;
        signDay = 0;
    }

}
