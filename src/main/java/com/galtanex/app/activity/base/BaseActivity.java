/*
 * Builds a screen with a custom action bar (title, left and right button holders, divider) above a
 * content frame that receives the subclass's layout. BaseFragmentActivity.onCreate sets
 * fragment_with_action_bar and calls initLayout here. initLayout looks up the bar views, inflates
 * getContentLayoutId into the frame, builds the side buttons and only then calls initContent, so
 * subclasses can use every view there. Side views come from the getLeftView and getRightView
 * hooks, with a back icon as the left default. Both holders are then given the wider of their two
 * widths so the title stays centred.
 */
package com.galtanex.app.activity.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.util.StringUtils;
import com.galtanex.app.util.UiUtils;

/**
 * 基础Activity类
 **/
public abstract class BaseActivity extends BaseFragmentActivity {

    private LinearLayout actionBarLayout;

    private TextView titleView;

    private FrameLayout contentLayout;

    private View dividerView;

    protected LinearLayout leftButtonHolder;

    protected LinearLayout rightButtonHolder;

    /**
     * 返回真正显示的内容view的Id
     *
     **/
    protected abstract int getContentLayoutId();

    protected void setActionBarColor(int actionBarColor) {
        actionBarLayout.setBackgroundColor(actionBarColor);
    }

    /**
     * A null or empty title leaves the current text unchanged.
     */
    protected void setTitleText(String title) {
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
    }

    /** 可以在此方法中设置contentLayout 中的内容 */
    protected void initContent() {

    }

    /**
     * Five dp in pixels, set in initLayout. It is 0 before then, so buttons created earlier get no
     * padding.
     */
    private int spacing;

    protected View createTextButton(String text, View.OnClickListener listener) {
        return createTextButton(text, null, listener);
    }

    /**
     * Every text button gets the id btn_right. Padding is 2, 2, 3 and 2 spacings, so spacing 10px
     * gives 20, 20, 30 and 20. The text colour defaults to black.
     */
    protected TextView createTextButton(String text, Integer color, View.OnClickListener listener) {
        TextView btn = new TextView(this);
        btn.setId(R.id.btn_right);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        btn.setPadding(spacing * 2, spacing * 2, spacing * 3, spacing * 2);
        if (color != null) {
            btn.setTextColor(color);
        } else {
            btn.setTextColor(Color.BLACK);
        }
        btn.setTextSize(15f);
        btn.setText(text);
        if (listener != null) {
            btn.setOnClickListener(listener);
        }
        return btn;
    }

    /**
     * Fits the icon to a 45dp-tall bar by its aspect ratio. At density 2, btnSize is 90 and
     * spacing is 10, so drawableSize is 70. A 40x60 icon gives 70*40/60=46 by integer division and
     * a button width of 66. Clicks go to onClick as btn_back.
     */
    protected ImageView createBackButton(int id) {
        ImageView btn = new ImageView(this);
        btn.setId(R.id.btn_back);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        btn.setImageResource(id);
        btn.measure(0, 0);
        int btnSize = UiUtils.dipToPx(this, 45);
        int drawableSize = btnSize - spacing * 2;
        int iw = btn.getMeasuredWidth();
        int ih = btn.getMeasuredHeight();
        int adjustedIW = drawableSize * iw / ih;
        int adjustedBtnSize = adjustedIW + spacing * 2;
        btn.getLayoutParams().width = adjustedBtnSize;
        btn.requestLayout();
        btn.setPadding(spacing, spacing, spacing, spacing);
        btn.setOnClickListener(this);
        return btn;
    }

    protected void setDividerVisible(boolean vis) {
        dividerView.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /** 显示或隐藏标题栏左侧的返回按钮（隐藏时保留占位，标题仍居中） */
    protected void setBackEnabled(boolean enabled) {
        // INVISIBLE keeps the holder's width, so the title does not shift.
        leftButtonHolder.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /** 返回内容区域（contentLayout） */
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_with_action_bar;
    }

    @Override
    protected void initLayout() {
        spacing = UiUtils.dipToPx(this, 5);
        actionBarLayout = (LinearLayout) findViewById(R.id.ActionBarFrgment_mActionBarLy);
        leftButtonHolder = (LinearLayout) findViewById(R.id.ActionBarFrgment_mLeftBtnHolder);
        rightButtonHolder = (LinearLayout) findViewById(R.id.ActionBarFrgment_mRightBtnHolder);
        titleView = (TextView) findViewById(R.id.ActionBarFrgment_mTitle);
        dividerView = findViewById(R.id.ActionBarFrgment_mActionbarDivider);
        setActionBarColor(getResources().getColor(R.color.action_bar_background));

        contentLayout = (FrameLayout) findViewById(R.id.ActionBarFrgment_mContentLy);

        // A zero id skips inflation. With a null parent, the layout's root layout attributes are
        // not applied and the view takes the frame's default parameters.
        if (getContentLayoutId() != 0) {
            View realContentView = LayoutInflater.from(this).inflate(getContentLayoutId(), null);
            if (realContentView != null) {
                contentLayout.addView(realContentView);
            }
        }
        // The bar is built before initContent, so subclasses see finished buttons.
        initActionBarViews();
        initContent();
    }

    protected View getRightView() {
        return null;
    }

    protected ViewGroup getActionBarLayout() {
        return actionBarLayout;
    }

    protected void initActionBarViews() {
        setupLeftButton();
        setupRightButton();
        syncButtonWidths();
    }

    /**
     * A view narrower than it is tall is widened to 45dp. Images are pinned and text is aligned
     * toward the outer edge of the bar.
     */
    private View styleSideView(View view, boolean isLeft) {
        view.measure(0, 0);
        if (view.getMeasuredWidth() < view.getMeasuredHeight()) {
            int target = UiUtils.dipToPx(this, 45);
            view.getLayoutParams().width = target;

            view.requestLayout();
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(isLeft ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_END);
        } else if (view instanceof TextView) {
            ((TextView) view).setGravity((isLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        }
        return view;
    }

    public void setupLeftButton() {
        leftButtonHolder.removeAllViews();
        View target = null;
        // The default back button is used only when getLeftView returns null. If
        // createDefaultLeftButton also returns null, the holder stays empty.
        if ((target = getLeftView()) == null) {
            target = createDefaultLeftButton();
        }
        if (target != null) leftButtonHolder.addView(styleSideView(target, true));
    }

    public void setupRightButton() {
        // Clearing first makes both setup methods safe to call again to replace a button.
        rightButtonHolder.removeAllViews();
        View target = getRightView();
        if (target != null) rightButtonHolder.addView(styleSideView(target, false));
    }

    protected View createDefaultLeftButton() {
        return createBackButton(R.mipmap.icon_back);
    }

    protected View getLeftView() {
        return null;
    }

    /**
     * btn_back finishes the screen here. A subclass that overrides onClick without calling super
     * skips this.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Measures both holders with unspecified specs and gives each the larger width. For example,
     * left 90 and right 0 make both 90, keeping the title centred.
     */
    public void syncButtonWidths() {
        leftButtonHolder.measure(0, 0);
        rightButtonHolder.measure(0, 0);
        int leftWidth = leftButtonHolder.getMeasuredWidth();
        int rightWidth = rightButtonHolder.getMeasuredWidth();

        int width = leftWidth > rightWidth ? leftWidth : rightWidth;
        ViewGroup.LayoutParams leftParams = leftButtonHolder.getLayoutParams();
        ViewGroup.LayoutParams rightParams = rightButtonHolder.getLayoutParams();
        leftParams.width = width;
        rightParams.width = width;
        rightButtonHolder.requestLayout();
        leftButtonHolder.requestLayout();
    }

    /**
     * Sends the title to the custom bar instead of the window title.
     */
    @Override
    public void setTitle(int resId) {
        setTitleText(getString(resId));
    }

    @Override
    public void setTitleColor(int textColor) {
        titleView.setTextColor(textColor);
    }

}
