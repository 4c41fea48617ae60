/*
 * Public String fields only, so any field that is never set stays null.
 */
package com.pellalix.Bean;

/**
 * The msg of a ShowTip message.
 */
public class TipInfo {
    public String ID;
    public String title;
    public String msg;
    public String textConfirm;
    public String textCencel;
}
