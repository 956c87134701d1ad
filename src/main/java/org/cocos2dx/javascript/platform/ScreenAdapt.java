/*
 * Moves the activity's content view up when the soft keyboard covers the point stored in
 * AppActivity.clickY, and moves it back when the keyboard closes. A global-layout listener
 * recomputes the visible window height and acts only when that height changes.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;

public class ScreenAdapt {

    /**
     * The new instance is kept alive only by the listener it registers, so no reference needs to
     * be stored.
     */
    public static void assistActivity(Activity activity) {
        new ScreenAdapt(activity);
    }


    private int usableHeightPrevious;
    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;


    /**
     * The visible frame leaves out the area covered by the keyboard, so this height shrinks while
     * the keyboard is open.
     */
    private int computeUsableHeight() {

        Rect r = new Rect();
        //测量视图窗口可见部分的矩形框，不包括背景。
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private ScreenAdapt(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);

        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();

            }
        });

        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {

        int usableHeight = computeUsableHeight();

        // usableHeightPrevious starts at 0, so the first layout is always handled.
        if (usableHeight != usableHeightPrevious) {

            int rootViewH = mChildOfContent.getRootView().getHeight();
            int keyboardHeight = rootViewH - usableHeight;
            // A loss of more than a quarter of the root height counts as a keyboard: root 2000,
            // usable 1200 gives keyboard 800 > 500; with clickY 1500, vH is 500 and the view moves
            // up by 800 - 500 + 50 = 350.
            if (keyboardHeight > rootViewH/4) {
                int vH = rootViewH - AppActivity.clickY;
                if (keyboardHeight > vH) {
                    mChildOfContent.setTranslationY(-(keyboardHeight - vH + 50));
                }

            } else {
                // A small or no height loss counts as the keyboard being closed, so the view
                // returns to its place.
                mChildOfContent.setTranslationY(0);
            }

            //重绘主view(mChildOfContent)
            mChildOfContent.requestLayout();

            usableHeightPrevious = usableHeight;
        }


    }


}
