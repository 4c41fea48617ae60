// Stand-in for the Cocos engine's CocosJavascriptJavaBridge (com.cocos.lib). The engine and the
// game's script are not rebuilt here; this is the script's side: each string it is
// given is printed with the prefix "[game] " and kept, so a run or a test reads what the game
// received.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    private static final List<String> sCalls = new ArrayList<>();

    public static void evalString(String value) {
        synchronized (sCalls) {
            sCalls.add(value);
        }
        System.out.println("[game] " + value);
    }

    /** Test hook: a copy of every string evaluated so far, oldest first. */
    public static List<String> calls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    /** Test hook: forgets the strings evaluated so far. */
    public static void clear() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }
}
