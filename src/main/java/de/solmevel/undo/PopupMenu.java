/*
 * Turns horizontal swipes on the rows of an AbsListView into removals and offers to undo them in a
 * popup. The constructor makes this object the list's touch listener and adds a ScrollListener. It
 * reads the system's slop, fling and animation values and builds the popup from a text and an undo
 * button. onTouch follows one gesture: ACTION_DOWN picks the row, ACTION_MOVE starts a swipe once
 * the finger has moved far enough sideways and then slides and fades the row, and ACTION_UP either
 * animates the row out with a CollapseListener or slides it back. performDismiss shrinks a row and
 * records it in pendingDismisses; every helper listener gets this instance and works on its
 * package-private fields.
 */
package de.solmevel.undo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user swipe rows of a list away and offers to undo the removals in a popup.
 */
public final class PopupMenu implements View.OnTouchListener
{
    AbsListView listView;
    ItemProvider itemProvider;
    /**
     * Only the value 3 is tested here: in that mode, with more than one pending action, the popup
     * shows the count hint and the button shows the count.
     */
    int undoMode;

    /**
     * The actions of the pending removals, oldest first.
     */
    List<Action> undoActions = new ArrayList<Action>();

    /**
     * Rows that collapsed in the current batch, highest position first.
     */
    List<PendingView> pendingDismisses = new ArrayList<PendingView>();
    /**
     * Raised by one on each performDismiss call, in step with the PendingView added to
     * pendingDismisses.
     */
    int pendingAnimations;

    PopupWindow popup;
    int popupToken;
    DismissHandler hideHandler;
    long hideDelay = 5000;
    /**
     * Scales the popup padding: density 2 gives an 8 * 2 = 16 px base padding.
     */
    float density;

    private TextView popupText;
    private Button popupButton;
    private String undoText = "Undo";
    /**
     * A String.format pattern; with three pending actions it reads "3 items deleted".
     */
    private String undoHint = "%d items deleted";

    private int touchSlop;
    private int minFlingVelocity;
    private long animationTime;
    private boolean swipeEnabled = true;

    // state of the current gesture
    private View downView;
    private int downPosition;
    private float downX;
    private float downY;
    /**
     * At least 1, so the alpha computed in onTouch never divides by zero.
     */
    private int viewWidth;
    /**
     * Becomes true only once the sideways movement passes touchSlop and is larger than the
     * vertical movement; until then the list handles the gesture.
     */
    private boolean swiping;
    private VelocityTracker velocityTracker;

    /**
     * Building the menu replaces any touch or scroll listener the list already had, because both
     * setters keep one listener.
     */
    public PopupMenu(AbsListView listView, ItemProvider itemProvider, int undoMode)
    {   this.listView = listView;
        this.itemProvider = itemProvider;
        this.undoMode = undoMode;

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new ScrollListener(this));

        Context context = listView.getContext();
        density = context.getResources().getDisplayMetrics().density;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // A fling must be clearly faster than the slowest fling the system knows.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        // One duration for the swipe-out, the slide back and the collapse.
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // the popup: a text and the undo button side by side, light on dark
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // With density 1.5 the base is (int) 12.0 = 12, so the layout gets 24 px on the left and 6
        // px on each other side.
        int padding = (int) (8 * density);
        layout.setPadding(2 * padding, padding / 2, padding / 2, padding / 2);

        popupText = new TextView(context);
        popupText.setTextColor(Color.WHITE);
        popupText.setPadding(0, 0, padding, 0);
        layout.addView(popupText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupButton = new Button(context);
        popupButton.setTextColor(0xFF8AC8FF);
        popupButton.setBackgroundColor(Color.TRANSPARENT);
        popupButton.setOnClickListener(new ActionClickListener(this));
        layout.addView(popupButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The last argument false makes the popup window non-focusable.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // With a background the popup wraps its content, which the touch interceptor needs.
        popup.setBackgroundDrawable(new ColorDrawable(0xE0303030));
        popup.setTouchInterceptor(new TouchCounterListener(this));

        hideHandler = new DismissHandler(this);

        // Before any action exists the count is 0 and the label is null, so the popup starts with
        // the hint formatted with 0.
        updatePopupText();
        updatePopupButton();
    }

    /**
     * Sets the label of the undo button.
     */
    public void setUndoText(String text)
    {   undoText = text;
        // Applied at once, so a popup that is already showing picks up the new label.
        updatePopupButton();
    }

    /**
     * Sets the popup text for several pending removals, a format with one %d for their count.
     */
    public void setUndoHint(String hint)
    {   undoHint = hint;
        updatePopupText();
    }

    /**
     * Shows the newest action's label, or the hint with the count when there is no label or undo
     * mode 3 has more than one action: mode 3 with two actions gives "2 items deleted".
     */
    void updatePopupText()
    {   int count = undoActions.size();
        String label = count > 0 ? undoActions.get(count - 1).getLabel() : null;

        if ((undoMode == 3 && count > 1) || label == null)
        {   popupText.setText(String.format(undoHint, count));
        }
        else
        {   popupText.setText(label);
        }
    }

    /**
     * In undo mode 3 with four pending actions the button reads "Undo (4)"; in every other case it
     * reads the plain undo text.
     */
    void updatePopupButton()
    {   int count = undoActions.size();

        if (undoMode == 3 && count > 1)
        {   popupButton.setText(undoText + " (" + count + ")");
        }
        else
        {   popupButton.setText(undoText);
        }
    }

    /**
     * Collapses a row that was swiped out. The popup is shown when the last collapse of a
     * batch ends.
     */
    @SuppressWarnings("unchecked")
    void performDismiss(View view, int position)
    {   ViewGroup.LayoutParams params = view.getLayoutParams();
        // The height is read before the animation changes it and is passed to ShowPopupListener
        // along with the view.
        int originalHeight = view.getHeight();

        pendingDismisses.add(new PendingView(this, position, view));
        // ShowPopupListener removes items in list order, so the highest position goes first.
        Collections.sort(pendingDismisses);
        pendingAnimations ++;

        // The height runs from its measured value down to 1, not to 0; HeightUpdateListener gets
        // the layout params and the view to apply each step.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1);
        animator.setDuration(animationTime);
        animator.addUpdateListener(new HeightUpdateListener(this, params, view));
        animator.addListener(new ShowPopupListener(this, originalHeight));
        animator.start();
    }

    /**
     * When false, a new ACTION_DOWN picks no row, and a gesture whose swipe has not started yet is
     * reset at its next move.
     */
    void setSwipeEnabled(boolean enabled)
    {   swipeEnabled = enabled;
    }

    /**
     * Returning false lets the list handle the event as well; only a swipe in progress consumes
     * events, so taps and scrolls still reach the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {   switch (event.getActionMasked())
        {   case MotionEvent.ACTION_DOWN :
            {   resetSwipe();

                View child = swipeEnabled ? findRow(event) : null;
                if (child != null)
                {   downView = child;
                    downPosition = listView.getPositionForView(child);
                    downX = event.getX();
                    downY = event.getY();
                    viewWidth = Math.max(1, child.getWidth());
                    // The tracker is obtained here and recycled in resetSwipe.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE :
            {   if (downView == null)
                {   return false;
                }
                // A swipe that has already started keeps going even if swiping is disabled during
                // the gesture.
                if (!swiping && !swipeEnabled)
                {   // the list scrolls, so this gesture is no swipe
                    resetSwipe();
                    return false;
                }

                velocityTracker.addMovement(event);
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;

                // With a touchSlop of 16, dx 20 and dy 5 start a swipe, while dx 20 and dy 25
                // leave the gesture to the list.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy))
                {   swiping = true;
                    // Keeps the list and its parents from taking over the rest of the gesture as a
                    // scroll.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // cancel the list's own press and click
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }

                if (swiping)
                {   ViewHelper.setTranslationX(downView, dx);
                    // The row fades as it moves: dx 150 on a 300 px row gives alpha 0.5, and dx
                    // 300 or more gives 0.
                    ViewHelper.setAlpha(downView,
                            Math.max(0f, Math.min(1f, 1f - Math.abs(dx) / viewWidth)));
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP :
            {   boolean wasSwiping = swiping;

                if (swiping)
                {   velocityTracker.addMovement(event);
                    // With 1000 the velocities are in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float dx = event.getX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();

                    // A fling has to be fast enough, mostly sideways and in the direction the row
                    // moved: velocityX -2000, velocityY 300 and dx -40 count as a fling when
                    // minFlingVelocity is at most 2000.
                    boolean fling = Math.abs(velocityX) >= minFlingVelocity
                            && Math.abs(velocityX) > Math.abs(velocityY)
                            && (velocityX > 0) == (dx > 0);

                    // On a 300 px row, a drag past 150 px removes it at any speed, and a 100 px
                    // drag removes it only if it was flung.
                    if (Math.abs(dx) > viewWidth / 2f || fling)
                    {   // swipe the row out, then collapse it
                        // The row leaves by its full width in the swipe's direction; the view and
                        // position go to CollapseListener now, because resetSwipe clears them
                        // right afterwards.
                        ViewPropertyAnimator.animate(downView)
                                .translationX(dx > 0 ? viewWidth : -viewWidth)
                                .alpha(0)
                                .setDuration(animationTime)
                                .setListener(new CollapseListener(this, downView, downPosition));
                    }
                    else
                    {   animateBack(downView);
                    }
                }

                resetSwipe();
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL :
            {   boolean wasSwiping = swiping;

                if (swiping)
                {   animateBack(downView);
                }

                resetSwipe();
                return wasSwiping;
            }

            default :
                // Other actions, such as a second pointer, are consumed only while a swipe is
                // running.
                return swiping;
        }
    }

    /**
     * Returns the row under the touch, or null if there is none or it is still animating.
     */
    private View findRow(MotionEvent event)
    {   Rect rect = new Rect();
        int x = (int) event.getX();
        int y = (int) event.getY();

        for (int i = 0; i < listView.getChildCount(); i++)
        {   View child = listView.getChildAt(i);
            child.getHitRect(rect);

            if (rect.contains(x, y))
            {   // a moved row is sliding out or back, a pending one is collapsing
                // A row without a valid adapter position is refused as well.
                if (ViewHelper.getTranslationX(child) != 0 || isPending(child)
                        || listView.getPositionForView(child) == AbsListView.INVALID_POSITION)
                {   return null;
                }
                return child;
            }
        }
        return null;
    }

    /**
     * Compares by identity, since pendingDismisses holds the row views themselves.
     */
    private boolean isPending(View view)
    {   for (PendingView pendingView : pendingDismisses)
        {   if (pendingView.view == view)
            {   return true;
            }
        }
        return false;
    }

    private void animateBack(View view)
    {   // The listener must be cleared, or an old CollapseListener would fire again.
        ViewPropertyAnimator.animate(view)
                .translationX(0)
                .alpha(1)
                .setDuration(animationTime)
                .setListener(null);
    }

    /**
     * downX, downY and viewWidth keep their old values; ACTION_MOVE ignores them while downView is
     * null.
     */
    private void resetSwipe()
    {   if (velocityTracker != null)
        {   velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }
}
