/*
 * Watches every global layout of the content view, recomputes whether the keyboard covers it, and
 * calls the listener only when that state flips. The listener can be set after construction; flips
 * before then update the stored state without a callback.
 */
package com.ralvenor.huanling.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出、收起监听：内容可见高度少于根视图的3/4时视为键盘弹出
 */
public class KeyboardStateObserver {
    private final View contentView;
    private OnKeyboardVisibilityListener listener;
    /**
     * Starts false, so a first layout with the keyboard hidden reports nothing.
     */
    private boolean keyboardShown = false;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyChanged();
            }
        });
    }

    private void possiblyChanged() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = contentView.getRootView().getHeight();
        // Example: root 1920 and visible 1000 leave 920 hidden, over 480, so shown; visible 1800
        // hides only 120, so hidden.
        boolean shown = rootHeight - (rect.bottom - rect.top) > rootHeight / 4;
        // Repeated layouts with an unchanged state fire nothing.
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onKeyboardShow();
            } else {
                listener.onKeyboardHide();
            }
        }
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
