/*
 * Extends PopupWindow so that each show also adds a translucent overlay view to the WindowManager
 * as its own sub-window, covering a rectangle in window coordinates. The rectangle starts as the
 * full screen and is narrowed by the set*Anchor methods, each of which measures a view with
 * getLocationInWindow. showAsDropDown and showAtLocation re-measure remembered anchors, add the
 * overlay with those bounds, then show the popup itself. The attached flag ties the overlay to one
 * show; call reset before setting new anchors, since anchors and bounds otherwise carry over
 * between shows.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galtanex.app.R;

import java.lang.ref.WeakReference;

/**
 * 带遮罩层的PopupWindow，遮罩区域由锚定View或窗口坐标确定
 */
public class AnchoredPopup extends PopupWindow {
	/**
	 * Null when the content view is null; every use sits behind the overlay null check or the
	 * content-view check in showWithOverlay.
	 */
	private WindowManager windowManager;
	private View overlay;
	private int screenWidth, screenHeight;
	/**
	 * Reused buffer for getLocationInWindow; each set*Anchor overwrites it before reading it.
	 */
	private int[] location = new int[2];// 窗口坐标点
	/**
	 * Overlay edges in window pixels; resetBounds sets them to 0, screenWidth, 0 and screenHeight,
	 * and applyBounds derives width as right - left and height as bottom - top.
	 */
	private int left, right, top, bottom;// 窗口坐标
	/**
	 * -1 means no style was chosen, so getAnimStyle falls back to R.style.DarkAnimation.
	 */
	private int animStyle = -1;// 动画
	/**
	 * Held weakly so a remembered anchor does not keep its view alive; a cleared reference simply
	 * skips re-measuring.
	 */
	private WeakReference<View> leftAnchor, rightAnchor, topAnchor, bottomAnchor, anchor;// 锚定View
	private boolean attached = false;// 是否已经绑定到WindowManager

	public AnchoredPopup(View contentView, int width, int height) {
		super(contentView, width, height);
		if (contentView != null) {
			windowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
			overlay = new View(contentView.getContext());
			overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			overlay.setBackgroundColor(Color.parseColor("#a0000000"));
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			// 只需要获得一次容器的高度和宽度
			this.screenWidth = dm.widthPixels;
			this.screenHeight = dm.heightPixels;
			resetBounds();
		}
	}

	private void syncLeftAnchor() {
		if (leftAnchor != null) {
			View optView = leftAnchor.get();
			// Re-measures only while left still holds 0, its value after resetBounds.
			if (optView != null && left == 0) {
				setLeftAnchor(optView);
			}
		}
	}

	private void syncRightAnchor() {
		if (rightAnchor != null) {
			View optView = rightAnchor.get();
			if (optView != null && right == 0) {
				setRightAnchor(optView);
			}
		}
	}

	/**
	 * 同步顶部Popup窗口,但时显示的时候
	 */
	private void syncTopAnchor() {
		if (topAnchor != null) {
			View optView = topAnchor.get();
			if (optView != null && top == 0) {
				setTopAnchor(optView);
			}
		}
	}

	/**
	 * 同步底部Popup窗口,但时显示的时候
	 */
	private void syncBottomAnchor() {
		if (bottomAnchor != null) {
			View optView = bottomAnchor.get();
			if (optView != null && bottom == 0) {
				setBottomAnchor(optView);
			}
		}
	}

	private void syncAnchor() {
		if (anchor != null) {
			View optView = anchor.get();
			// Re-measures when either far edge is 0; after resetBounds both hold the screen size,
			// so a plain reset does not trigger this.
			if (optView != null && (right == 0 || bottom == 0)) {
				setAnchor(optView);
			}
		}
	}

	private WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();

		p.gravity = Gravity.START | Gravity.TOP;

		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;

		p.format = PixelFormat.TRANSLUCENT;
		p.flags = adjustFlags(p.flags);
		// LAST_SUB_WINDOW with the given token attaches the overlay as a sub-window of the window
		// that owns the view passed to show.
		p.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
		p.token = windowToken;

		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

		return p;
	}

	// 清除会影响遮罩层的标志，并设为不可获取焦点、不可触摸
	private int adjustFlags(int flags) {
		int neg = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			neg |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
		}
		// Any incoming FLAG_SPLIT_TOUCH or FLAG_WATCH_OUTSIDE_TOUCH is dropped, and the result
		// always carries FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE, so taps pass through the
		// overlay to the windows beneath.
		flags = (flags & ~neg) | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		return flags;
	}

	/**
	 * Reset之后需要调用重新设置锚定View
	 */
	public void reset() {
		resetBounds();
		if (leftAnchor != null) {
			leftAnchor.clear();
		}
		if (rightAnchor != null) {
			rightAnchor.clear();
		}
		if (topAnchor != null) {
			topAnchor.clear();
		}
		if (bottomAnchor != null) {
			bottomAnchor.clear();
		}
		if (anchor != null) {
			anchor.clear();
		}
		// With every reference nulled, the sync methods skip all five anchors on the next show.
		leftAnchor = rightAnchor = topAnchor = bottomAnchor = anchor = null;
	}

	public void setOverlayColor(int color) {
		if (overlay != null) {
			overlay.setBackgroundColor(color);
		}
	}

	// --------------------------------------------------------------------------------------------------------------------
	public void setAnchor(View anchor) {
		this.anchor = new WeakReference<View>(anchor);
		anchor.getLocationInWindow(location);
		this.left = location[0];
		// Example: a 1080x120 view at window point (0, 200) gives left 0, top 200, right 1080,
		// bottom 320, so applyBounds yields x 0, y 200, width 1080, height 120.
		this.right = location[0] + anchor.getWidth();
		this.bottom = location[1] + anchor.getHeight();
		this.top = location[1];
	}

	public void setLeftAnchor(View anchor) {
		this.leftAnchor = new WeakReference<View>(anchor);
		anchor.getLocationInWindow(location);
		// The overlay begins at the view's right edge; the other three edges keep their values.
		this.left = location[0] + anchor.getWidth();
	}

	public void setRightAnchor(View anchor) {
		this.rightAnchor = new WeakReference<View>(anchor);
		anchor.getLocationInWindow(location);
		this.right = location[0];
	}

	public void setTopAnchor(View anchor) {
		this.topAnchor = new WeakReference<View>(anchor);
		anchor.getLocationInWindow(location);
		this.top = location[1] + anchor.getHeight();
	}

	public void setBottomAnchor(View anchor) {
		this.bottomAnchor = new WeakReference<View>(anchor);
		anchor.getLocationInWindow(location);
		this.bottom = location[1];
	}

	// --------------------------------------------------------------------------------------------------------------------
	public void resetBounds() {
		left = 0;
		right = screenWidth;
		bottom = screenHeight;
		top = 0;
	}

	private void applyBounds(WindowManager.LayoutParams lp) {
		lp.x = this.left;
		lp.y = this.top;
		lp.width = this.right - this.left;
		lp.height = this.bottom - this.top;
	}

	// --------------------------------------------------------------------------------------------------------------------
	private int getAnimStyle() {
		return animStyle == -1 ? R.style.DarkAnimation : animStyle;
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	// --------------------------------------------------------------------------------------------------------------------
	private void showWithOverlay(View view) {
		// Stops the overlay from being added a second time while it is attached or the popup is
		// already up.
		if (attached || isShowing()) {
			return;
		}
		if (getContentView() == null) {
			return;
		}
		// Syncing before the params are built makes the bounds follow the anchors' current
		// positions.
		syncAllAnchors();
		if (overlay != null) {
			WindowManager.LayoutParams lp = createLayoutParams(view.getWindowToken());
			applyBounds(lp);
			lp.windowAnimations = getAnimStyle();
			windowManager.addView(overlay, lp);
			attached = true;
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		showWithOverlay(anchor);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		showWithOverlay(parent);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (overlay != null && attached) {
			// The overlay is removed synchronously, and clearing attached lets the next show add
			// it again.
			windowManager.removeViewImmediate(overlay);
			attached = false;
		}
	}

	private void syncAllAnchors() {
		syncTopAnchor();
		syncBottomAnchor();
		syncLeftAnchor();
		syncRightAnchor();
		syncAnchor();
	}

}
