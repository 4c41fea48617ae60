/*
 * Its text is what MainActivity.setProTipText puts into the loading screen's tip view.
 */
package com.pellalix.Bean;

/**
 * The msg of a setProTipText2 message: the tip shown on the loading screen.
 */
public class ProTipTextInfo {
    public String text;
}
