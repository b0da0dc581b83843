/*
 * LinearLayout that logs a debug line whenever a touch-down reaches it and otherwise dispatches
 * every event as LinearLayout does.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FlowView extends LinearLayout {
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // getAction is not masked, so only a plain ACTION_DOWN matches. Pointer-down actions carry
        // index bits and fall through.
        int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN://按下;

                Log.d("Tag", "我被点中了~~~~~~");
                break;
        }


        return super.dispatchTouchEvent(ev);//调用父类的方法;
    }

    public FlowView(Context context) {
        super(context);
    }

    public FlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
