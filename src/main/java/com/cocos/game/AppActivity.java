/*
 * Game activity the launcher starts; all its behaviour comes from com.pellalix.MainActivity.
 */
package com.cocos.game;

public class AppActivity extends com.pellalix.MainActivity {
}
