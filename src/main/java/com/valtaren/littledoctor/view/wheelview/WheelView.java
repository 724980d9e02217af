/*
 * Draws up to seven rows of adapter text around the current index, which is one beyond each edge
 * of the default five, with a shaded band marking the middle row. A drag past the touch slop
 * notifies the listeners and shifts the rows by a pixel offset. Each time the offset passes half
 * an item, the current index steps by one and the offset moves back by a full item height. On
 * release the offset snaps to zero and the listeners hear that scrolling finished.
 */
package com.valtaren.littledoctor.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valtaren.littledoctor.view.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few items around the current one (highlighted);
 * a vertical drag moves the current item, snapping to whole items.
 */
public class WheelView extends View {
    /** Number of rows shown. */
    private static final int ROWS = 5;
    private final List<OnWheelScrollListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int current;
    private int itemHeight;
    private int touchSlop;
    /** Drag offset of the rows in pixels, within half an item. */
    private float offset;
    private float downY;
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter may hold fewer items, so the kept index is wrapped or clamped into its
        // range.
        current = normalize(current);
        offset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        current = normalize(index);
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        listeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Wraps (cyclic) or clamps an index into the item range. */
    private int normalize(int index) {
        int n = count();
        if (n <= 0) {
            return 0;
        }
        // Cyclic wheels wrap the index, and the extra + n turns a negative remainder positive. For
        // 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9. Otherwise -1 clamps to 0 and 12 clamps to
        // 9.
        return cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (80 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        // The default height fits ROWS items, which is 5 x 80 = 400 px at density 2. The parent's
        // measure spec can still override it.
        setMeasuredDimension(width, resolveSize(itemHeight * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(0xFFEEEEEE);
        // The band is one item high and centred on the view. It is drawn even when there are no
        // items.
        canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
        int n = count();
        if (n == 0) {
            return;
        }
        // Ascent plus descent is negative for usual fonts. Subtracting half of it lowers the
        // baseline so the text is centred on the row's y.
        float textShift = (paint.descent() + paint.ascent()) / 2;
        int half = ROWS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = current + k;
            // Non-cyclic wheels leave blank rows past either end instead of repeating items.
            if (!cyclic && (index < 0 || index >= n)) {
                continue;
            }
            paint.setColor(k == 0 ? 0xFF222222 : 0xFF999999);
            float y = cy + k * itemHeight + offset - textShift;
            canvas.drawText(adapter.getItemText(normalize(index)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is not treated as a scroll.
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : listeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    drag(y - lastY);
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snap keeps current as it is, because drag already stepped it whenever the
                // offset passed half an item.
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : listeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the rows by dy pixels; a drag down shows earlier items. */
    private void drag(float dy) {
        offset += dy;
        int n = count();
        // Each pass steps one item earlier and removes a full item height. With 80 px items,
        // offset 100 becomes current - 1 with offset 20. A non-cyclic wheel stops stepping at
        // index 0.
        while (offset > itemHeight / 2f && n > 0 && (cyclic || current > 0)) {
            current = normalize(current - 1);
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f && n > 0 && (cyclic || current < n - 1)) {
            current = normalize(current + 1);
            offset += itemHeight;
        }
        // At the end of a non-cyclic wheel the loops stop stepping, so this clamp keeps the rows
        // from moving more than half an item.
        offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        invalidate();
    }
}
