/*
 * Event naming a red-dot type; building one also writes a matching flag through SharedPrefs.
 */
package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.util.SharedPrefs;

public class RedDot {

    private int type;

    public RedDot(int type) {
        this.type = type;

        // Types 0, 1 and 2 each set their own preference key to true in the AppHolder context, and
        // any other type writes nothing. setType later changes only the field, not the
        // preferences.
        switch (type) {
            case 0:
                SharedPrefs.putBoolean(AppHolder.getInstance(), "system_reddot", true);
                break;
            case 1:
                SharedPrefs.putBoolean(AppHolder.getInstance(), "follow_reddot", true);
                break;
            case 2:
                SharedPrefs.putBoolean(AppHolder.getInstance(), "praise_reddot", true);
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
