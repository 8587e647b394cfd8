package util.myview.springview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull to refresh and pull to load more around one content view (its child in the layout). A pull
 * down while the content is at its top shows the header; let go past the header's height, it calls
 * onRefresh. A pull up at the content's bottom does the same with the footer and onLoadmore. The
 * header or footer stays out until onFinishFreshAndLoad.
 */
public class SpringView extends ViewGroup {

    /** How the header and footer move: FOLLOW, they follow the content as it is pulled. */
    public enum Type {
        FOLLOW
    }

    /** What a header or footer shows. */
    interface Indicator {
        int PULL = 0;
        int READY = 1;
        int BUSY = 2;

        void onState(int state);
    }

    private Type type = Type.FOLLOW;
    private OnFreshListener listener;
    private View content;
    private View header;
    private View footer;
    /* how far the content is moved: > 0 the header is out, < 0 the footer */
    private float offset;
    private float downY;
    private float lastY;
    /* 1 while the header is being pulled, -1 the footer, 0 no pull */
    private int pulling;
    private boolean busy;
    private ValueAnimator animator;
    private final int touchSlop;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooter(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The refresh or load is over: the header or footer goes back. */
    public void onFinishFreshAndLoad() {
        busy = false;
        show(header, Indicator.PULL);
        show(footer, Indicator.PULL);
        moveTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int move = (int) offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.layout(0, move - child.getMeasuredHeight(), width, move);
            } else if (child == footer) {
                child.layout(0, height + move, width, height + move + child.getMeasuredHeight());
            } else {
                child.layout(0, move, width, move + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0 && !startPull(ev.getY())) {
                    return true;
                }
                // half the finger's way, and never past the side the pull began on
                offset += (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                offset = pulling > 0 ? Math.max(0, offset) : Math.min(0, offset);
                if (pulling > 0) {
                    show(header, offset >= header.getHeight() ? Indicator.READY : Indicator.PULL);
                } else {
                    show(footer, -offset >= footer.getHeight() ? Indicator.READY : Indicator.PULL);
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != 0) {
                    release();
                }
                pulling = 0;
                return true;
        }
        return true;
    }

    /* whether the finger, now at y, begins a pull of the header or the footer */
    private boolean startPull(float y) {
        if (busy || content == null || pulling != 0) {
            return pulling != 0;
        }
        float dy = y - downY;
        if (dy > touchSlop && header != null && !content.canScrollVertically(-1)) {
            pulling = 1;
        } else if (dy < -touchSlop && footer != null && !content.canScrollVertically(1)) {
            pulling = -1;
        }
        if (pulling != 0) {
            lastY = y;
            if (animator != null) {
                animator.cancel();
            }
        }
        return pulling != 0;
    }

    private void release() {
        if (pulling > 0 && offset >= header.getHeight() && header.getHeight() > 0) {
            busy = true;
            show(header, Indicator.BUSY);
            moveTo(header.getHeight());
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (pulling < 0 && -offset >= footer.getHeight() && footer.getHeight() > 0) {
            busy = true;
            show(footer, Indicator.BUSY);
            moveTo(-footer.getHeight());
            if (listener != null) {
                listener.onLoadmore();
            }
        } else {
            moveTo(0);
        }
    }

    private void moveTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    private static void show(View view, int state) {
        if (view instanceof Indicator) {
            ((Indicator) view).onState(state);
        }
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }
}
