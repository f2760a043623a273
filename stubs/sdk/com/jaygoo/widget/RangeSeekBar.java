// Stand-in for Jay-Goo's RangeSeekBar (com.jaygoo.widget.RangeSeekBar), which is not served here:
// a range slider from 0 to 100 with two thumbs, or one after setValue(float). A touch moves the
// nearest thumb to the finger and reports the values; setValue reports them too, not from user.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);
    }

    private float minValue = 0;
    private float maxValue = 100;
    private float leftValue = 0;
    private float rightValue = 100;
    private boolean singleMode;
    private CharSequence[] textArray;
    private String leftDescription;
    private String rightDescription;
    private OnRangeChangedListener listener;
    /** -1 none, 0 the left thumb, 1 the right thumb. */
    private int touchedThumb = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private final float textSize;

    /**
     * The AttributeSet is only passed to View, so the layout cannot change anything here: the
     * range stays 0 to 100, the thumbs are 12dp and the text 12sp, and the colours are fixed. The
     * library instead reads its own attributes from the layout.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Single-thumb mode at this value. */
    public void setValue(float value) {
        singleMode = true;
        leftValue = clamp(value);
        rightValue = leftValue;
        changed(false);
    }

    /** Two-thumb mode at these values. */
    public void setValue(float leftValue, float rightValue) {
        singleMode = false;
        this.leftValue = clamp(leftValue);
        this.rightValue = clamp(rightValue);
        changed(false);
    }

    /** Labels drawn evenly along the track, below it. */
    public void setTextArray(CharSequence[] textArray) {
        this.textArray = textArray;
        requestLayout();
        invalidate();
    }

    public void setLeftProgressDescription(String description) {
        leftDescription = description;
        invalidate();
    }

    public void setRightProgressDescription(String description) {
        rightDescription = description;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private void changed(boolean fromUser) {
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
        invalidate();
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        return trackStart() + (value - minValue) / (maxValue - minValue) * (trackEnd() - trackStart());
    }

    private float valueOf(float x) {
        return clamp(minValue + (x - trackStart()) / (trackEnd() - trackStart()) * (maxValue - minValue));
    }

    /** Hint row above the track, the thumbs, and the label row below. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + textSize * 1.5f + thumbRadius * 2 + textSize * 1.5f + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + textSize * 1.5f + thumbRadius;
        float start = trackStart();
        float end = trackEnd();
        float left = xOf(leftValue);
        float right = singleMode ? left : xOf(rightValue);

        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.parseColor("#D7D7D7"));
        canvas.drawLine(start, centerY, end, centerY, paint);
        paint.setColor(Color.parseColor("#F0505A"));
        canvas.drawLine(singleMode ? start : left, centerY, right, centerY, paint);

        if (textArray != null && textArray.length > 0) {
            paint.setColor(Color.GRAY);
            float labelY = centerY + thumbRadius + textSize * 1.2f;
            for (int i = 0; i < textArray.length; i++) {
                float x = textArray.length == 1 ? start : start + (end - start) * i / (textArray.length - 1);
                canvas.drawText(String.valueOf(textArray[i]), x, labelY, paint);
            }
        }

        drawThumb(canvas, left, centerY);
        if (!singleMode) {
            drawThumb(canvas, right, centerY);
        }

        // Like the original, the hint shows above the thumb being dragged.
        if (touchedThumb >= 0) {
            String hint = touchedThumb == 0 ? leftDescription : rightDescription;
            float value = touchedThumb == 0 ? leftValue : rightValue;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(hint != null ? hint : String.valueOf((int) value),
                    touchedThumb == 0 ? left : right, centerY - thumbRadius - textSize * 0.5f, paint);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.parseColor("#AAAAAA"));
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || trackEnd() <= trackStart()) {
            return false;
        }
        float value = valueOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (singleMode) {
                    touchedThumb = 0;
                } else if (leftValue == rightValue) {
                    touchedThumb = value < leftValue ? 0 : 1;
                } else {
                    touchedThumb = Math.abs(value - leftValue) <= Math.abs(value - rightValue) ? 0 : 1;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedThumb >= 0) {
                    moveThumb(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedThumb >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(value);
                }
                touchedThumb = -1;
                invalidate();
                return true;
        }
        return true;
    }

    private void moveThumb(float value) {
        if (singleMode) {
            leftValue = value;
            rightValue = value;
        } else if (touchedThumb == 0) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        changed(true);
    }
}
