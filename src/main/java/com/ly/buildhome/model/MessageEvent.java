package com.ly.buildhome.model;

// EventBus payload: code picks the event, msg and object carry its data
public class MessageEvent extends BaseModel {
    public int code;
    public String msg;
    public Object object;

    /**
     * Leaves code 0, and msg and object null.
     */
    public MessageEvent() {
    }

    public MessageEvent(int code, String msg, Object object) {
        this.code = code;
        this.msg = msg;
        this.object = object;
    }
}
