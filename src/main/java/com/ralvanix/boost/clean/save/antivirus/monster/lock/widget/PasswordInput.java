/*
 * Draws a centered row of childCount circles, filled for each digit held in input and outlined for
 * the rest, and turns the entry that fills the last slot into a create or verify result. setNumber
 * and delete edit input and redraw; complete then routes the full entry by mode. Mode 1 compares
 * it with rightPassword and counts misses in failCount, and mode 0 keeps the first entry in
 * firstPassword and compares the second with it. Listeners are optional and only called when set.
 * setMode and setChildCout reset the shown digits, and only clear resets failCount.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;

/**
 * A row of childCount slots for a numeric password, one filled dot per entered digit.
 * Mode 0 creates a password in two entries, entry then confirmation; mode 1 verifies an entry
 * against the right password and reports the try limit after the third wrong one.
 */
public class PasswordInput extends View {

    public static final int MODE_CREATE = 0;
    public static final int MODE_VERIFY = 1;

    private static final int COLOR_EMPTY = Color.parseColor("#B0BEC5");
    private static final int COLOR_FILLED = Color.parseColor("#1E88E5");

    /**
     * Number of slots; it sets both the measured width and the length at which setNumber hands the
     * entry to complete.
     */
    private int childCount = 4;
    private int mode = MODE_CREATE;
    private static final int TRY_TIMES = 3;
    /**
     * Wrong entries in mode 1 since the last clear; setMode and reset leave it as is, so the third
     * miss and every later one report the limit.
     */
    private int failCount;
    /**
     * When false, setNumber ignores digits, while delete still removes them.
     */
    private boolean canInput = true;
    private final StringBuilder input = new StringBuilder();
    /**
     * The first entry of mode 0, waiting for its confirmation; null before it.
     */
    private String firstPassword;
    /**
     * Compared with String.equals, so a null value makes every mode 1 entry a miss.
     */
    private String rightPassword;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private final float stroke;

    private OnPasswordCompleteListener onPasswordCompleteListener;
    private VerifyPasswordCompleteListener verifyPasswordCompleteListener;

    public PasswordInput(Context context) {
        this(context, null);
    }

    public PasswordInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel sizes come from DensityUtils at construction, so resetDensity must run before the
        // view is built, or 1 px per dp is used.
        radius = DensityUtils.dp2px(8);
        gap = DensityUtils.dp2px(24);
        stroke = DensityUtils.dp2px(2);
    }

    /**
     * Also drops the digits already entered, since the row length changes; requestLayout makes
     * onMeasure pick up the new width.
     */
    public void setChildCout(int childCount) {
        this.childCount = childCount;
        reset();
        requestLayout();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // With firstPassword dropped, a mode 0 run always starts again at the first entry after a
        // mode change.
        firstPassword = null;
        reset();
    }

    public void setRightPassword(String rightPassword) {
        this.rightPassword = rightPassword;
    }

    public void setCanInput(boolean canInput) {
        this.canInput = canInput;
    }

    public void setOnPasswordCompleteListener(OnPasswordCompleteListener listener) {
        this.onPasswordCompleteListener = listener;
    }

    public void setOnVerfiyPasswordCompleteListener(VerifyPasswordCompleteListener listener) {
        this.verifyPasswordCompleteListener = listener;
    }

    /**
     * Appends one digit; the entry that fills the last slot is checked at once.
     */
    public void setNumber(int number) {
        // A full row takes no more digits until reset or delete makes room; mode 1 leaves the row
        // full after complete, so the caller must reset it.
        if (!canInput || input.length() >= childCount) {
            return;
        }
        // append(int) adds the decimal text, so only 0-9 keep one character per slot.
        input.append(number);
        invalidate();
        // Equality rather than >= makes complete run once per fill.
        if (input.length() == childCount) {
            complete(input.toString());
        }
    }

    public void delete() {
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
            invalidate();
        }
    }

    /**
     * Clears the digits shown.
     */
    public void reset() {
        input.setLength(0);
        invalidate();
    }

    /**
     * Clears the digits shown and the count of wrong entries.
     */
    public void clear() {
        reset();
        failCount = 0;
    }

    private void complete(String password) {
        if (mode == MODE_VERIFY) {
            boolean matched = password.equals(rightPassword);
            if (!matched) {
                // The count grows even when no verify listener is set.
                failCount++;
            }
            if (verifyPasswordCompleteListener != null) {
                verifyPasswordCompleteListener.onVerfiyComplete(matched);
                // Example: after three misses in a row failCount is 3, so the third
                // onVerfiyComplete(false) is followed by onTryTimesBoundary; a match does not
                // lower the count.
                if (!matched && failCount >= TRY_TIMES) {
                    verifyPasswordCompleteListener.onTryTimesBoundary();
                }
            }
        } else if (firstPassword == null) {
            // The first entry is kept and the row cleared, so the same view takes the
            // confirmation.
            firstPassword = password;
            reset();
            if (onPasswordCompleteListener != null) {
                onPasswordCompleteListener.onFirstComplete(password);
            }
        } else {
            boolean matched = password.equals(firstPassword);
            // Cleared before the callback on a match or a miss, so the next full entry starts a
            // new first entry.
            firstPassword = null;
            reset();
            if (onPasswordCompleteListener != null) {
                onPasswordCompleteListener.onCreateComplete(matched, password);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 slots at density 2 give radius 16 and gap 48, so 4*32 + 3*48 = 272 px plus
        // horizontal padding; the height is 32 plus vertical padding.
        int width = (int) (childCount * radius * 2 + (childCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = childCount * radius * 2 + (childCount - 1) * gap;
        // Centers the row in the whole width, padding ignored, and starts x at the first circle's
        // center.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < childCount; i++) {
            if (i < input.length()) {
                paint.setColor(COLOR_FILLED);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, radius, paint);
            } else {
                paint.setColor(COLOR_EMPTY);
                paint.setStyle(Paint.Style.STROKE);
                // A stroke is drawn half on each side of its path, so shrinking by stroke/2 keeps
                // the outer edge at radius, the size of a filled dot.
                canvas.drawCircle(x, y, radius - stroke / 2, paint);
            }
            // Moves to the next center: one diameter plus the gap.
            x += radius * 2 + gap;
        }
    }

    /**
     * Mode 0 callbacks: onFirstComplete after the first entry, and onCreateComplete with whether
     * the confirmation equals it.
     */
    public interface OnPasswordCompleteListener {
        void onFirstComplete(String password);

        void onCreateComplete(boolean isMatched, String password);
    }

    /**
     * Mode 1 callbacks: onVerfiyComplete after each full entry, followed on a miss by
     * onTryTimesBoundary once failCount reaches 3.
     */
    public interface VerifyPasswordCompleteListener {
        void onVerfiyComplete(boolean isSuccess);

        void onTryTimesBoundary();
    }
}
