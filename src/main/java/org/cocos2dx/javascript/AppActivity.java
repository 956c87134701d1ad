/*
 * Hosts the game on Android. On create it sets up the logging mode, the script bridge and Google
 * sign-in. It then lays a full-screen splash image over the game view and hooks the keyboard
 * screen adaptation. After that it records where each touch starts, passes activity results to the
 * sign-in helper and hands the back key to the script.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritarex.afk.R;

import org.cocos2dx.javascript.bridge.BridgeMethod;
import org.cocos2dx.javascript.bridge.NativeJsBridge;
import org.cocos2dx.javascript.platform.GoogleLogin;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.javascript.platform.ScreenAdapt;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /** Screen Y of the latest touch down; ScreenAdapt keeps that point above the soft keyboard. */
    public static int clickY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.setTest(this);
        NativeJsBridge.init(this);
        GoogleLogin.getInstance().init(this);

        // The splash covers the game view until the script calls webInit.
        ImageView splash = new ImageView(this);
        // The splash is found again by this id. The webInit script call hides it, as
        // AppActivityTest checks.
        splash.setId(R.id.splashLayoutId);
        splash.setImageResource(R.drawable.splash1);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ScreenAdapt reads clickY on layout and shifts the game view so the tapped point stays
        // above the keyboard, as traced in AppActivityTest.
        ScreenAdapt.assistActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch down is recorded, so a drag keeps its starting point. Raw Y is in screen
        // coordinates, like the visible display frame.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clickY = (int) ev.getRawY();
        }
        // The event still goes through normal dispatch, so recording it never swallows a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google sign-in screen returns here. The result must be passed on, or the login never
        // answers the script.
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** The back key goes to the script, which decides what it does. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BridgeMethod.javaCallOnKeyDown();
            // Returning true consumes the key, so the activity does not finish.
            // backKeyGoesToScript checks this.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
