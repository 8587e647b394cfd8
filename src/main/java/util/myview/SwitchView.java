/*
 * Draws and toggles a two-state switch, where the opened flag sets the track color and which end
 * the white knob sits at. A click goes through performClick, which flips the flag, redraws and
 * then reports the new value, while setOpened only stores and redraws. The default size is 52x30dp
 * unless the parent's measure spec says otherwise.
 */
package util.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wq.cycling.R;

/**
 * An on/off switch. A tap turns it over and then tells the ChangeListener the new state;
 * setOpened changes it without telling anyone.
 */
public class SwitchView extends View {
    private boolean opened;
    private ChangeListener changeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable is required so that View's touch handling turns a tap into performClick.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public boolean performClick() {
        // The flag flips before the listener is called, so the listener receives the new state,
        // not the old one.
        opened = !opened;
        invalidate();
        if (changeListener != null) {
            changeListener.listener(this, opened);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the dp default under UNSPECIFIED, takes an EXACTLY size, and under
        // AT_MOST uses the smaller of the two; at density 2 the default is 104x60px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the inner height gives a pill-shaped track and a knob inset 3dp from
        // the track's edges.
        float r = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(getResources().getColor(opened ? R.color.switch_on : R.color.switch_off));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob center sits one radius in from the right end when on and from the left end when
        // off; an inner 104x60px area with no padding puts it at x 74 or x 30.
        float cx = opened ? rect.right - r : rect.left + r;
        canvas.drawCircle(cx, rect.centerY(), r - 3 * getResources().getDisplayMetrics().density, paint);
    }

    public interface ChangeListener {
        void listener(View v, boolean ischecked);
    }
}
