/*
 * Dialog that shows a message beside a spinning image; the text and animation are set up in
 * onCreate, so they take effect on first show.
 */
package com.galtanex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;

/**
 * 通用加载Dialog
 *
 */
public class LoadingDialog extends Dialog {
	private ImageView loadingImage;
	private TextView loadingMessage;
	private Animation rotateAnimation;
	private Context context;
	private String message;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.dialog);
		this.context = context;
		this.message = message;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comm_loading_dialog);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		loadingMessage = (TextView) findViewById(R.id.loading_message);
		// A null or empty message falls back to the default loading text.
		if (TextUtils.isEmpty(message)) {
			message = "正在加载数据";
		}
		loadingMessage.setText(message);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		// The rotate animation is attached to the image and started at once on creation.
		loadingImage.setAnimation(rotateAnimation);
		rotateAnimation.startNow();
	}
}
