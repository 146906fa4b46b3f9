/*
 * Turns ItemTouchHelper's swipe gesture into a slide-open row. Swipes never complete, so
 * onChildDraw keeps its own offset, moves the front view by it, and on release lets the helper's
 * return animation carry the row either fully open or closed. Only one row is open at a time;
 * touching another row, scrolling the list or calling resetSwipe closes it. The Swipeable decides
 * for each row which directions are allowed and which views move.
 */
package vvv.locationtracker.gui.list;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

class SwipeCallback extends ItemTouchHelper.Callback {

    /**
     * getSwipeFlags is read before each gesture on a row. getSwipeViews is called when a slide
     * starts and returns whether the back view moves with the front one. canSwapPositions decides
     * whether a move is accepted.
     */
    interface Swipeable {
        int getSwipeFlags(int position);

        boolean canSwapPositions(int fromPosition, int toPosition);

        boolean getSwipeViews(View[] views, RecyclerView.ViewHolder holder, boolean forward);
    }

    private boolean horizontal;
    private Swipeable swipeable;
    private View frontView;
    private View backView;
    private boolean hasBackView;
    /**
     * Flags from the latest getSwipeFlags call; startSwipe reads them to check that the slide
     * direction is allowed.
     */
    private int actionFlags;
    private int forwardFlag;
    private int backwardFlag;
    private int forwardDragFlag;
    private int backwardDragFlag;
    /**
     * The row currently slid open or being slid; null when every row is closed.
     */
    private RecyclerView.ViewHolder swipedViewHolder = null;
    /**
     * Width or height of the back view, which is how far a row opens. It is Float.MAX_VALUE when
     * there is no back view, so the row never snaps open.
     */
    private float backViewSize;
    /**
     * Ratio applied to the helper's return animation so that the animation ends at snapOffset
     * instead of zero.
     */
    private float offsetScale;
    private float snapOffset;
    /**
     * Accumulated slide of the front view, carried across gestures on the same row.
     */
    private float swipeOffset;
    /**
     * The dX of the previous frame; offsets advance by the difference.
     */
    private float lastDelta;
    private boolean swipeForward;

    SwipeCallback(RecyclerView recyclerView, Swipeable swp, boolean horiz) {
        swipeable = swp;
        horizontal = horiz;
        // Horizontal lists slide right (forward) and left (backward) and keep down/up for the
        // other flag group; vertical lists are the reverse.
        if (horiz) {
            forwardFlag = ItemTouchHelper.DOWN;
            backwardFlag = ItemTouchHelper.UP;
            forwardDragFlag = ItemTouchHelper.RIGHT;
            backwardDragFlag = ItemTouchHelper.LEFT;
        } else {
            forwardFlag = ItemTouchHelper.RIGHT;
            backwardFlag = ItemTouchHelper.LEFT;
            forwardDragFlag = ItemTouchHelper.DOWN;
            backwardDragFlag = ItemTouchHelper.UP;
        }
        // The helper uses this object as its callback. The scroll listener closes the open row as
        // soon as the user starts dragging the list.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int swipingState) {
                if (swipedViewHolder != null && swipingState == RecyclerView.SCROLL_STATE_DRAGGING) resetSwipe();
            }
        });
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetHolder) {
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = targetHolder.getAdapterPosition();
        // Stale positions and a drop onto itself are rejected before the Swipeable is asked.
        if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION || toPos == fromPos) {
            return false;
        }
        return swipeable.canSwapPositions(fromPos, toPos);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int pos = viewHolder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return 0;
        // Touching a different row closes the one that is open.
        if (swipedViewHolder != null && viewHolder != swipedViewHolder) {
            resetSwipe();
        }

        int dragFlags = 0;
        int swipeFlags = 0;
        if (viewHolder == swipedViewHolder) {
            // An open row may slide either way, so it can be pushed closed from either side.
            dragFlags = forwardDragFlag | backwardDragFlag;
        } else {
            // bits 1 and 2 enable the first flag group, bits 4 and 8 the second one
            actionFlags = swipeable.getSwipeFlags(viewHolder.getAdapterPosition());

            if ((actionFlags & 1) != 0) swipeFlags |= forwardFlag;
            if ((actionFlags & 2) != 0) swipeFlags |= backwardFlag;
            if ((actionFlags & 4) != 0) dragFlags |= forwardDragFlag;
            if ((actionFlags & 8) != 0) dragFlags |= backwardDragFlag;
        }
        // makeMovementFlags takes drag directions first, so the local swipeFlags (bits 1 and 2)
        // become drag directions, and dragFlags (bits 4 and 8) become the swipe directions that
        // onChildDraw handles.
        return makeMovementFlags(swipeFlags, dragFlags);
    }

    /**
     * With escape velocity and threshold at Float.MAX_VALUE, no swipe ever counts as done. The
     * helper therefore always animates the row back, and onSwiped can stay empty.
     */
    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder, float dX, float dY,
                  int actionState, boolean isCurrentlyActive) {

        // Drag and idle drawing keep the default behaviour.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        if (viewHolder == null || viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // While one row is open, drawing calls for other rows are ignored.
        if (swipedViewHolder != null && viewHolder != swipedViewHolder) return;

        // vertical lists swipe along the Y axis
        if (!horizontal) dX = dY;

        if (isCurrentlyActive) {
            if (swipedViewHolder == null) {
                // A slide starts on the first non-zero movement, and its sign fixes the direction.
                if (dX == 0f) {
                    return;
                } else {
                    startSwipe(viewHolder, dX);
                    lastDelta = 0f;
                    swipeOffset = 0f;
                }
            }
            // Adds this frame's movement, so an open row continues from its current offset when
            // touched again.
            swipeOffset += dX - lastDelta;

            // Crossing back past zero flips the direction: the old slide is reset and a new one
            // starts with the views for the other side.
            if ((swipeForward && swipeOffset < 0) ||
                    (!swipeForward && swipeOffset > 0)) {
                resetSwipe();
                startSwipe(viewHolder, swipeOffset);
            }

            // snap open once more than half of the back view is revealed
            if (Math.abs(swipeOffset) > backViewSize * 0.5f) {
                // Example: with a 200px back view, an offset of -150 in a backward slide is past
                // 100, so the target is -200.
                snapOffset = swipeForward ? backViewSize : -backViewSize;
            } else {
                snapOffset = 0f;
            }
            // Continuing the example with dX at -150, the scale is (-150 - -200) / -150 = -1/3. As
            // release takes dX up by 150, the offset gains -50 and ends at -200.
            if (dX != 0f) offsetScale = (swipeOffset - snapOffset) / dX;
        } else {
            if (dX == 0f) {
                // dX at 0 ends the release animation; setting the target exactly avoids rounding
                // drift.
                swipeOffset = snapOffset;
            } else {
                swipeOffset += (dX - lastDelta) * offsetScale;
            }
        }
        lastDelta = dX;

        // A row that came to rest at 0 is fully closed, so the slide state is cleared.
        if (swipeOffset == 0f && swipedViewHolder != null) {
            resetSwipe();
        } else {
            translateViews(swipeOffset);
        }
    }

    /**
     * Leaves views untouched when nothing is open, since resetViews checks both views for null.
     */
    void resetSwipe() {
        resetViews();
        backView = null;
        frontView = null;
        swipedViewHolder = null;
    }

    private void startSwipe(RecyclerView.ViewHolder viewHolder, float deltaX) {
        swipedViewHolder = viewHolder;
        swipeForward = deltaX > 0;

        View[] views = new View[2];
        // Views are fetched only when the Swipeable allows this direction (4 forward, 8 backward);
        // otherwise both stay null and nothing moves.
        if ((swipeForward && (actionFlags & 4) != 0) || (!swipeForward && (actionFlags & 8) != 0)) {
            hasBackView = swipeable.getSwipeViews(views, viewHolder, swipeForward);
        }

        frontView = views[0];
        backView = views[1];

        updateBackViewSize();
    }

    private void updateBackViewSize() {
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
            backViewSize = horizontal ? backView.getWidth() : backView.getHeight();
        } else {
            // With no back view the halfway snap point is never reached, so the row always returns
            // to closed.
            backViewSize = Float.MAX_VALUE;
        }
    }

    private void translateViews(float swipeDelta) {
        if (frontView != null) {
            if (horizontal) {
                frontView.setTranslationX(swipeDelta);
            } else {
                frontView.setTranslationY(swipeDelta);
            }
        }
        if (backView != null && hasBackView) {
            // A moving back view starts one full size beyond the front view on the side it enters
            // from, then travels with it.
            final float backOffset = swipeForward ? -backViewSize : backViewSize;
            if (horizontal) {
                backView.setTranslationX(backOffset + swipeDelta);
            } else {
                backView.setTranslationY(backOffset + swipeDelta);
            }
        }
    }

    private void resetViews() {
        if (backView != null) {
            if (hasBackView) {
                if (horizontal) {
                    backView.setTranslationX(0f);
                } else {
                    backView.setTranslationY(0f);
                }
            }
            // The back view is hidden again whether or not it moved; updateBackViewSize shows it
            // when a slide starts.
            backView.setVisibility(View.INVISIBLE);
        }
        if (frontView != null) {
            if (horizontal) {
                frontView.setTranslationX(0f);
            } else {
                frontView.setTranslationY(0f);
            }
        }
    }
}
