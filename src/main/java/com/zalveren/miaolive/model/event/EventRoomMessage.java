package com.zalveren.miaolive.model.event;

/**
 * A room event from the socket: a routing code that subscribers switch on and a payload whose
 * type depends on the code.
 */
public class EventRoomMessage {

    private int msgType;
    private Object msgContent;

    public EventRoomMessage(int msgType, Object msgContent) {
        this.msgType = msgType;
        this.msgContent = msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public Object getMsgContent() {
        return msgContent;
    }
}
