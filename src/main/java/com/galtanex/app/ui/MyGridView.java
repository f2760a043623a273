/*
 * Lays out every row of the grid when it is placed inside a scrolling parent, by always measuring
 * the height in AT_MOST mode with a very large limit.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView
{

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits in the bits MeasureSpec keeps for the
     * size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让GridView的MeasureSpec改变，从而HeightMeasureSpec的最高模式为AT_MOST（即wrap_content），此条设置指示一个可用的大小，大小尺寸是指parentSize的大小
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
