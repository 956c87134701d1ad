/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). Its content view
 * is a plain FrameLayout in the place of the engine's GL view, and there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /** Runs the runnable at once on the calling thread, as there is no GL thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
