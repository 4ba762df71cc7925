package com.velralia.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells the listener when the user lifts a finger from the map.
 */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();
    }

    private final UpdateMapAfterUserInteraction listener;

    public TouchableWrapper(Context context, UpdateMapAfterUserInteraction listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onUpdateMapAfterUserInteraction();
        }
        return super.dispatchTouchEvent(ev);
    }
}
