/*
 * Moves the touched view so it follows the finger, clamped to a screen rectangle. It reports a tap
 * when the finger lifts without having passed the touch slop.
 */
package app.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Lets a floating button be dragged inside a screen region (minX..maxX, minY..maxY); a touch that does not drag is a tap. */
public class DeleteTouchListener implements View.OnTouchListener {
    public interface OnRegionTapListener {
        void onRegionTap(View v);
    }

    private final int touchSlop, minX, minY, maxX, maxY;
    private final OnRegionTapListener listener;
    /**
     * The raw values are screen coordinates of the press; the offsets are where inside the view
     * the finger landed, so that point stays under the finger while dragging.
     */
    private float downRawX, downRawY, offsetX, offsetY;
    private boolean dragging;

    public DeleteTouchListener(Context context, int minX, int minY, int maxX, int maxY, OnRegionTapListener listener) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = e.getRawX();
                downRawY = e.getRawY();
                offsetX = e.getX();
                offsetY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the scaled touch slop of the press point are ignored, so the touch
                // can still end as a tap. Once dragging is set, it stays set until the next press.
                if (!dragging && Math.hypot(e.getRawX() - downRawX, e.getRawY() - downRawY) < touchSlop) return true;
                dragging = true;
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                // Clamps the view's screen left edge. With minX 0, maxX 1080, width 100 and a
                // wanted left of 1050, min(1050, 980) gives 980, which keeps the right edge at
                // maxX.
                float left = Math.max(minX, Math.min(e.getRawX() - offsetX, maxX - v.getWidth()));
                float top = Math.max(minY, Math.min(e.getRawY() - offsetY, maxY - v.getHeight()));
                // setX is relative to the parent, so the view is shifted by the gap between its
                // target and its current screen position.
                v.setX(v.getX() + left - loc[0]);
                v.setY(v.getY() + top - loc[1]);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && listener != null) listener.onRegionTap(v);
                return true;
        }
        return false;
    }
}
