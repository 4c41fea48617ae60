// Stand-in for the Cocos engine's CocosHelper (com.cocos.lib). The engine is the host app's native
// runtime and is not rebuilt here, so there is no game thread: the task runs at once
// on the calling thread.
package com.cocos.lib;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
