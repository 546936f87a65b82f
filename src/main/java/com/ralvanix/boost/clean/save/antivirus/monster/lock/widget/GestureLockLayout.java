/*
 * Builds dotCount squared child dot views, lays them out in a centered square, tracks a finger
 * path over them and judges the finished path by mode. Touch events feed touchAt, which adds at
 * most one newly hit dot per event to selected. ACTION_UP hands a copy of selected to onFingerUp,
 * which compares it and calls the reset or verify listener. dispatchDraw draws the joining lines
 * over the children from selected and the last finger position. The dots list and the child views
 * share indices, so buildDots always rebuilds both together.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvanix.boost.clean.save.antivirus.monster.lock.b.LockView;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.b.LockViewFactory;

import java.util.ArrayList;
import java.util.List;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

/**
 * Gesture lock on a dotCount x dotCount grid of dots. The finger joins dots into a path; the dot
 * indices (0-based, row by row) in the order touched make the gesture.
 * Mode 0 creates a gesture in two draws, entry then confirmation; mode 1 verifies a draw against
 * the answer and counts the tries left. In mode 1, with "Show pattern" (is_lock_visible) off, the
 * stroke leaves no trace as it is drawn: no lines, and the touched dots stay as untouched.
 */
public class GestureLockLayout extends ViewGroup {

    public static final int MODE_RESET = 0;
    public static final int MODE_VERIFY = 1;

    /**
     * Shared by linePaint and DotView. The matched color marks both a live touch and a good
     * result.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#B0BEC5");
    private static final int COLOR_MATCHED = Color.parseColor("#1E88E5");
    private static final int COLOR_UNMATCHED = Color.parseColor("#E53935");

    /**
     * The grid side, and the shortest path accepted in mode 0. With the defaults that is a 3 x 3
     * grid of nine dots with at least four joined.
     */
    private int dotCount = 3;
    private int minCount = 4;
    private int mode = MODE_RESET;
    /**
     * tryTimes is the budget that setTryTimes and resetMode restore. remainTimes drops by one on
     * each failed verify and can go below zero.
     */
    private int tryTimes = 3;
    private int remainTimes = 3;
    private boolean touchable = true;

    private List<Integer> answer = new ArrayList<>();
    /**
     * The first draw of mode 0, waiting for its confirmation; null before it.
     */
    private List<Integer> firstAnswer;
    /**
     * Dot indices joined so far, in touch order and without repeats, since touchAt skips indices
     * already present.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Kept in the same order as the child views, so index i here is child i in onLayout.
     */
    private final List<LockView> dots = new ArrayList<>();
    private LockViewFactory lockViewFactory;

    /**
     * The last finger position. A value of -1 means none, which dispatchDraw checks before drawing
     * the trailing line.
     */
    private float fingerX = -1;
    private float fingerY = -1;
    /**
     * True from ACTION_DOWN until ACTION_UP, a cancel, a reset or setTouchable(false).
     */
    private boolean drawing;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnLockResetListener onLockResetListener;
    private LockVerifyListener onLockVerifyListener;

    public GestureLockLayout(Context context) {
        this(context, null);
    }

    public GestureLockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(4));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(COLOR_MATCHED);
        // Every dot comes from this factory, and here each one is a DotView.
        lockViewFactory = new LockViewFactory() {
            @Override
            public LockView newLockView() {
                return new DotView(getContext());
            }
        };
        setWillNotDraw(false);
        buildDots();
    }

    private void buildDots() {
        // Views, dots and the current path are all dropped so that child order and dot indices
        // match again. answer and firstAnswer are left as they are.
        removeAllViews();
        dots.clear();
        selected.clear();
        for (int i = 0; i < dotCount * dotCount; i++) {
            LockView dot = lockViewFactory.newLockView();
            // Each new dot starts with the untouched look.
            dot.onNoFinger();
            dots.add(dot);
            addView(dot.getView());
        }
    }

    public void setDotCount(int dotCount) {
        // Zero, negative or unchanged counts are ignored, so the grid is only rebuilt for a real
        // change.
        if (dotCount > 0 && dotCount != this.dotCount) {
            this.dotCount = dotCount;
            buildDots();
            // A new dot count changes the cell size, so a new measure and layout are needed.
            requestLayout();
        }
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Changing mode also drops a half-made gesture and restores the tries.
        resetMode();
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
        // Also refills the remaining count, so a call during verification gives a full budget
        // again.
        this.remainTimes = tryTimes;
    }

    /**
     * Takes the List.toString() form of the dot indices, for example "[0, 1, 2, 5]".
     */
    public void setAnswer(String answerText) {
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(answerText)) {
            // For example, "[0, 1, 2, 5]" loses its brackets to become "0, 1, 2, 5", then splits
            // on commas and trims to 0, 1, 2, 5. Null, empty or "[]" give an empty list, because
            // empty parts are skipped.
            String body = answerText.replace("[", "").replace("]", "");
            for (String part : body.split(",")) {
                String number = part.trim();
                if (number.length() > 0) {
                    // A part that is not a whole number makes Integer.parseInt throw
                    // NumberFormatException, and the old answer then stays in place.
                    list.add(Integer.parseInt(number));
                }
            }
        }
        // With an empty answer no draw can match, since onFingerUp never judges an empty path.
        this.answer = list;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (!touchable) {
            // Ends any path in progress, so after touch is enabled again, moves do nothing until a
            // new ACTION_DOWN. The dots already drawn keep their look.
            drawing = false;
        }
    }

    /**
     * Clears the drawn path and puts every dot back to its no-finger state.
     */
    public void resetGesture() {
        selected.clear();
        drawing = false;
        fingerX = -1;
        fingerY = -1;
        // A red line left by a failed result goes back to the matched color for the next path.
        linePaint.setColor(COLOR_MATCHED);
        for (LockView dot : dots) {
            dot.onNoFinger();
        }
        invalidate();
    }

    /**
     * Starts the current mode over: the path is cleared, the tries are restored and a first draw
     * waiting for confirmation is dropped.
     */
    public void resetMode() {
        resetGesture();
        remainTimes = tryTimes;
        firstAnswer = null;
    }

    public void setOnLockResetListener(OnLockResetListener listener) {
        this.onLockResetListener = listener;
    }

    public void setOnLockVerifyListener(LockVerifyListener listener) {
        this.onLockVerifyListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Used for any side the parent leaves unspecified.
        int fallback = DensityUtils.dp2px(280);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = fallback;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = fallback;
        }
        // The grid is square, so a side not fixed EXACTLY shrinks to the smaller of the two. For
        // example, width EXACTLY 1080 with height AT_MOST 1920 gives side 1080, a 1080 x 1080 view
        // and 180 px dots.
        int side = Math.min(width, height);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = side;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = side;
        }
        int dotSize = dotSize(side);
        // Every dot gets the same fixed square size, whatever the dot view would ask for.
        int spec = MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // The square is centered in the view. With side 1080 and three dots, each cell is 360 and
        // each 180 px dot sits 90 px into its cell, so dot 4 spans 450 to 630 on both axes.
        int cell = side / dotCount;
        int dotSize = dotSize(side);
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is dot i, with row i / dotCount and column i % dotCount, matching the
            // row-by-row indices of a gesture.
            int row = i / dotCount;
            int column = i % dotCount;
            int x = left + column * cell + (cell - dotSize) / 2;
            int y = top + row * cell + (cell - dotSize) / 2;
            getChildAt(i).layout(x, y, x + dotSize, y + dotSize);
        }
    }

    private int dotSize(int side) {
        // Half a cell, using integer division. For side 1080 and dotCount 3 that is 1080 / 3 =
        // 360, then 180.
        return side / dotCount / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the lines lie over the dots.
        super.dispatchDraw(canvas);
        // When the stroke is hidden, no lines are drawn at all, neither the joins nor the trailing
        // line.
        if (strokeHidden()) {
            return;
        }
        // One segment from center to center for each pair of consecutive dots in touch order.
        for (int i = 1; i < selected.size(); i++) {
            View from = dots.get(selected.get(i - 1)).getView();
            View to = dots.get(selected.get(i)).getView();
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        // While the finger is down, a line also runs from the last dot to the finger.
        if (drawing && !selected.isEmpty() && fingerX >= 0) {
            View last = dots.get(selected.get(selected.size() - 1)).getView();
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
    }

    private boolean strokeHidden() {
        // Read on every call, with true as the fallback passed in. Only mode 1 can hide the
        // stroke.
        return mode == MODE_VERIFY && !MmkvPrefs.getBoolean("is_lock_visible", true);
    }

    private static float centerX(View view) {
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private static float centerY(View view) {
        return (view.getTop() + view.getBottom()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so no later events of that gesture arrive
        // here.
        if (!touchable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from a clean path, clearing the result colors left by the
                // last one.
                resetGesture();
                drawing = true;
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    touchAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // The lift-off point is also tested for a dot before the path is judged.
                    touchAt(event.getX(), event.getY());
                    drawing = false;
                    onFingerUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch is dropped without being judged or reported to any listener.
                resetGesture();
                break;
        }
        // Consuming every event, including those ignored while not drawing, keeps MOVE and UP
        // arriving after DOWN.
        return true;
    }

    private void touchAt(float x, float y) {
        fingerX = x;
        fingerY = y;
        for (int i = 0; i < dots.size(); i++) {
            View view = dots.get(i).getView();
            // The hit test is a circle of half the dot width around its center. For example, a 180
            // px dot has radius 90, and a finger 60 px right of and 60 px below the center gives
            // 3600 + 3600 = 7200, which is within 8100, so it is a hit.
            float radius = view.getWidth() / 2f;
            float dx = x - centerX(view);
            float dy = y - centerY(view);
            if (!selected.contains(i) && dx * dx + dy * dy <= radius * radius) {
                selected.add(i);
                // With the stroke hidden the dot keeps its untouched look, but the listener below
                // is still told about it.
                if (!strokeHidden()) {
                    dots.get(i).onFingerTouch();
                }
                if (onLockVerifyListener != null) {
                    onLockVerifyListener.onGestureSelected(i);
                }
                // At most one dot joins per event: the first unselected hit in index order. A dot
                // that no touch sample lands inside is not added, even if the finger swept across
                // it.
                break;
            }
        }
        // Redraws even when no dot was added, so the trailing line follows the finger.
        invalidate();
    }

    private void onFingerUp() {
        // A touch that hit no dot is not judged and costs no try.
        if (selected.isEmpty()) {
            invalidate();
            return;
        }
        // A copy, because selected is cleared on the next ACTION_DOWN while firstAnswer and the
        // listeners may keep this list.
        List<Integer> drawn = new ArrayList<>(selected);
        if (mode == MODE_VERIFY) {
            // List equality needs the same indices in the same order, so 0, 1, 2 does not match 2,
            // 1, 0.
            boolean matched = drawn.equals(answer);
            showResult(matched);
            if (!matched) {
                // Only a failure costs a try; a match leaves remainTimes unchanged.
                remainTimes--;
            }
            if (onLockVerifyListener != null) {
                onLockVerifyListener.onGestureFinished(matched);
                // Fires when a failure brings the count to zero or below. With three tries the
                // third failure calls it, and each further failure calls it again.
                if (!matched && remainTimes <= 0) {
                    onLockVerifyListener.onGestureTryTimesBoundary();
                }
            }
        } else if (drawn.size() < minCount) {
            showResult(false);
            if (onLockResetListener != null) {
                onLockResetListener.onConnectCountUnmatched(drawn.size(), minCount);
            }
        } else if (firstAnswer == null) {
            // The first valid draw is kept and shown as matched, and the next valid draw is judged
            // against it.
            firstAnswer = drawn;
            showResult(true);
            if (onLockResetListener != null) {
                onLockResetListener.onFirstPasswordFinished(drawn);
            }
        } else {
            // The confirmation must repeat the first draw exactly. firstAnswer stays set either
            // way, so a failed confirmation can be tried again without a new first draw until
            // resetMode clears it.
            boolean matched = drawn.equals(firstAnswer);
            showResult(matched);
            if (onLockResetListener != null) {
                onLockResetListener.onSetPasswordFinished(matched, drawn);
            }
        }
    }

    private void showResult(boolean matched) {
        // The dot result states apply even when the stroke is hidden; only the lines stay hidden
        // then.
        linePaint.setColor(matched ? COLOR_MATCHED : COLOR_UNMATCHED);
        for (int index : selected) {
            if (matched) {
                dots.get(index).onFingerUpMatched();
            } else {
                dots.get(index).onFingerUpUnmatched();
            }
        }
        invalidate();
    }

    /**
     * Called only from onFingerUp in mode 0: for a path that is too short, for a first draw that
     * is stored, or for a judged confirmation with the drawn list.
     */
    public interface OnLockResetListener {
        void onConnectCountUnmatched(int connectCount, int minCount);

        void onFirstPasswordFinished(List<Integer> answer);

        void onSetPasswordFinished(boolean isMatched, List<Integer> answer);
    }

    /**
     * onGestureSelected comes from touchAt for each newly joined dot in either mode. The other two
     * come only from onFingerUp in mode 1.
     */
    public interface LockVerifyListener {
        void onGestureSelected(int id);

        void onGestureFinished(boolean isMatched);

        void onGestureTryTimesBoundary();
    }

    /**
     * The default dot: a grey ring, filled blue while touched or matched and red when unmatched.
     */
    static class DotView extends View implements LockView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Starts with the untouched look. The LockView callbacks only switch the color and fill,
         * then redraw.
         */
        private int color = COLOR_NORMAL;
        private boolean filled;

        DotView(Context context) {
            super(context);
        }

        private void setState(int color, boolean filled) {
            this.color = color;
            this.filled = filled;
            invalidate();
        }

        @Override
        public void onNoFinger() {
            setState(COLOR_NORMAL, false);
        }

        @Override
        public void onFingerTouch() {
            setState(COLOR_MATCHED, true);
        }

        @Override
        public void onFingerUpMatched() {
            setState(COLOR_MATCHED, true);
        }

        @Override
        public void onFingerUpUnmatched() {
            setState(COLOR_UNMATCHED, true);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For example, a 180 px dot with a 6 px stroke has a ring radius of 90 - 6 = 84, and
            // an inner dot of 33.6 px when filled or 16.8 px when not.
            float stroke = DensityUtils.dp2px(2);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The ring is inset by a full stroke width, so its outer edge stays inside the view.
            float radius = Math.min(cx, cy) - stroke;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, filled ? radius / 2.5f : radius / 5f, paint);
        }
    }
}
