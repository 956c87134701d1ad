/*
 * Stand-in for the Cocos2d-x engine's script bridge (the engine is not rebuilt here). Instead of
 * running the script line in the game's JS runtime, it prints it, one line each, and keeps it in
 * evaluated for the launcher and the tests.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static void evalString(String value) {
        System.out.println("script: " + value);
        evaluated.add(value);
    }
}
