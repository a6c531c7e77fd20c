package com.zalveren.miaolive.model;

/**
 * One row of the lucky wheel editor: type 0 is the title row, 1 the second header row and
 * 2 an option.
 */
public class LuckyTableOption {

    private int type;
    private String optionName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }
}
