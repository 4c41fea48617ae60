/*
 * type picks how the message is handled, and msg holds that type's own payload.
 */
package com.pellalix.Bean;

/**
 * Parsed from the JSON the game passes to Accessor.OnMessage.
 */
public class MessageInfo {
    public String type;
    public String msg;
}
