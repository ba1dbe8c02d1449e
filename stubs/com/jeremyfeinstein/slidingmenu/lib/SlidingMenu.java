package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a layout holding a menu behind its content.
 * Showing the menu moves the content right by BEHIND_FRACTION of the width, uncovering the menu
 * (which is that wide); showing the content moves it back and hides the menu. A rightward
 * horizontal swipe opens the menu: from the left edge only (TOUCHMODE_MARGIN) or from anywhere
 * (TOUCHMODE_FULLSCREEN). While it is open, a leftward swipe on the content closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final float BEHIND_FRACTION = 0.8f;
    private static final int MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    private final int touchSlop;
    private final int margin;
    private View content;
    private View menu;
    private boolean menuShowing;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private OnOpenListener onOpenListener;

    private boolean tracking;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = Math.round(MARGIN_DP * getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // Index 0 puts the menu behind the content.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    /**
     * The menu opens at once, with no slide animation as the SlidingMenu library has.
     */
    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        applyState();
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        applyState();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    private int behindWidth() {
        return Math.round(getWidth() * BEHIND_FRACTION);
    }

    private void applyState() {
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        }
        if (content != null) {
            content.setTranslationX(menuShowing ? behindWidth() : 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(Math.round(getMeasuredWidth() * BEHIND_FRACTION), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /** The content's offset depends on the width, known only once laid out. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyState();
    }

    /**
     * Follows a gesture from its down event; returns true once it has turned into a horizontal
     * swipe that opened or closed the menu, so the children's gesture is taken from them.
     */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (menuShowing) {
                    tracking = downX >= behindWidth();
                } else {
                    tracking = touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= margin;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The state flips once the swipe passes the slop. The content does not follow the
                // finger as it does in the library.
                if (tracking && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    tracking = false;
                    if (dx > 0 && !menuShowing) {
                        showMenu();
                        return true;
                    }
                    if (dx < 0 && menuShowing) {
                        showContent();
                        return true;
                    }
                }
                break;
            default:
                tracking = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || tracking;
    }
}
