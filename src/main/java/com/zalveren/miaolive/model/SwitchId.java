/*
 * Gives each switch a fixed numeric id through the abstract id method that every constant
 * overrides. The ids start at 1 and skip numbers, so ordinal() never equals id(): BARRAGE_PRICE
 * has ordinal 0 and id 1, and IOS_PAY_TYPE has ordinal 8 and id 11. No lookup from a number back
 * to a constant exists here.
 */
package com.zalveren.miaolive.model;

public enum SwitchId {

    BARRAGE_PRICE {
        @Override
        public int id() {
            return 1; //弹幕价格
        }
    },

    GIFT_NUM {
        @Override
        public int id() {
            return 2; //礼物数量
        }
    },

    BIG_GIFT_FILE{
        @Override
        public int id(){
            return 3;
        }
    },

    FULL_BARRAGE_PRICE{
        @Override
        public int id(){
            return 4;
        }
    },

    RED_PACKET_PRICE{
        @Override
        public int id(){
            return 5;
        }
    },

    TRANSFER_PRICE{
        @Override
        public int id(){
            return 6;
        }
    },

    PREVIEW_VIP {
        @Override
        public int id() {
            return 7;
        }
    },

    PREVIEW_GRADE {
        @Override
        public int id() {
            return 8;
        }
    },

    /**
     * Numbering jumps from 8 to 11 here; no constant uses 9 or 10.
     */
    IOS_PAY_TYPE {
        @Override
        public int id() {
            return 11;
        }
    },

    CONTRIBUTION {
        @Override
        public int id() {
            return 12;
        }
    },

    EARN {
        @Override
        public int id() {
            return 13;
        }
    },

    FINANCIAL {
        @Override
        public int id() {
            return 14;
        }
    },

    GAME_CENTER {
        @Override
        public int id() {
            return 15;
        }
    },

    WE_CHAT_PAY {
        @Override
        public int id() {
            return 16;
        }
    },

    REAL_NAME_AUTH {
        @Override
        public int id() {
            return 18;
        }
    },

    VIDEO_RED_SWITCH {
        @Override
        public int id() {
            return 27;
        }
    },

    SHOW_PUBLIC_ANCHOR {
        @Override
        public int id() {
            return 30;
        }
    },

    LIVE_DPI {
        @Override
        public int id() {
            return 33;
        }
    },

    LUCKY_CLICK {
        @Override
        public int id() {
            return 34;
        }
    },

    PHOTO_COINS {
        @Override
        public int id() {
            return 105;
        }
    };

    /**
     * Being abstract, this forces every constant to supply its own body, so a new constant without
     * one fails to compile; nothing checks that ids stay unique, so a new constant needs a number
     * not used above.
     */
    public abstract int id();
}
