/*
 * Shows a right-aligned, vertically centered row of small text labels, each outlined by a rounded
 * rectangle drawn in its own color. setData clears the row and, for each bean, builds a stroke
 * Paint and a TextView whose onDraw draws the outline before the text. init converts the padding,
 * corner radius and stroke width from dp to pixels once, and every label created afterwards uses
 * them.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.entity.LabelListBean;
import com.galtanex.app.util.UiUtils;

import java.util.List;

public class LabelView extends LinearLayout {

    private Context context;
    private int padding;
    private int radius;
    private int strokeWidth;

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LabelView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // 8dp side padding; the vertical padding and the side margins are padding / 4, which is
        // 2dp.
        padding = UiUtils.dipToPx(context, 8);
        radius = UiUtils.dipToPx(context, 2);
        strokeWidth = UiUtils.dipToPx(context, 0.5f);
    }

    public void setData(List<LabelListBean> labelList) {
        removeAllViews();
        // A null list leaves the row empty.
        if (labelList != null) {
            for (int i = 0; i < labelList.size(); i++) {
                LabelListBean bean = labelList.get(i);
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                // The color string gets "#" added in front; Color.parseColor throws
                // IllegalArgumentException if the result is not a valid color.
                paint.setColor(Color.parseColor("#" + bean.getLabel_color()));

                TextView tv = new TextView(context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        // The outline is inset by the radius on each side; for example, a 100x40
                        // px label with a 4 px radius gets the rectangle (4,4)-(96,36), and it is
                        // drawn before super.onDraw so the text lies on top.
                        canvas.drawRoundRect(
                                new RectF(radius, radius, this.getMeasuredWidth() - radius, this.getMeasuredHeight() - radius), radius, radius, paint);
                        super.onDraw(canvas);
                    }
                };
                tv.setPadding(padding, padding / 4, padding, padding / 4);
                tv.setText(bean.getLabel_name());
                tv.setTextColor(Color.parseColor("#" + bean.getLabel_color()));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                tv.setSingleLine(true);

                addView(tv);
                // The params are read after addView, because addView assigns the default
                // LinearLayout params that are then given margins.
                LinearLayout.LayoutParams params = (LayoutParams) tv.getLayoutParams();
                params.setMargins(padding / 4, 0, padding / 4, 0);
            }
        }
    }

}
