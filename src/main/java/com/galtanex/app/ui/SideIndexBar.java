/*
 * Draws a vertical strip of single characters and turns a touch's height into one of them. Both
 * onDraw and onTouchEvent split the view height into letters.length() equal slots, so what is
 * drawn and what is hit always line up. touchedIndex remembers the last entry reported, so the
 * listener fires only on a change. It is reset when the finger lifts, so the same letter fires
 * again on the next touch.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 侧边字母索引条
 *
 * Each character of the letters is one entry, drawn top to bottom in equal slots. Touching or
 * dragging reports the entry under the finger whenever it changes.
 */
public class SideIndexBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter, int index);
    }

    /**
     * Empty by default: nothing is drawn and touches are ignored until setLetters is called.
     */
    private String letters = "";
    private OnLetterChangedListener listener;
    /**
     * -1 means no finger is down, so the first touch always differs and is reported.
     */
    private int touchedIndex = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is turned into pixels with the display metrics, so the text keeps its size across
        // screen densities.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setLetters(String letters) {
        this.letters = letters;
        // Redraws with the new slots. touchedIndex is left as it is.
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = letters.length();
        if (count == 0) {
            return;
        }
        // For example, a height of 260 with 26 letters gives a slot of 10 pixels.
        float slot = (float) getHeight() / count;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so their half-sum is the glyph centre's offset
        // from the baseline; subtracting it centres the text. For example, ascent -11 and descent
        // 3 give -4, so the baseline is 5 + 4 = 9 within a 10-pixel slot.
        float baseline = slot / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawText(letters.substring(i, i + 1), getWidth() / 2f, slot * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = letters.length();
        // A height of zero means the view is not yet laid out, so touches are not taken.
        if (count == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, y=135 on a 260-pixel view with 26 letters gives 13.5, which becomes
                // 13.
                int index = (int) (event.getY() / getHeight() * count);
                // A drag above or below the view gives an index outside the range; it is clamped
                // to the first or last entry.
                index = Math.max(0, Math.min(count - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterChanged(letters.substring(index, index + 1), index);
                    }
                }
                // A translucent grey background marks the bar as active while the finger is down.
                setBackgroundColor(Color.parseColor("#20000000"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the index lets the same letter be reported again on the next touch.
                touchedIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        // Other actions, such as a second pointer, are consumed as well, so the bar keeps the
        // whole gesture.
        return true;
    }
}
