package com.cyleto.deluxe.event;

/**
 * EventBus message: a name that subscribers switch on, and optional data whose type depends on
 * the name (a Class for INTENT_ACTION, an Integer for play states, a Boolean on disconnect).
 */
public class MessageEvent {
    private final String message;
    private final Object data;

    public MessageEvent(String message) {
        this(message, null);
    }

    public MessageEvent(String message, Object data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
