/*
 * Builds a ShareSDK OnekeyShare from a title, text and link, and shows it only after an image is
 * stored as tmp0 in the app image directory. share() fills in the fields and registers this object
 * as the result listener, then hands off to shareWithImage. That method picks the image in one of
 * three ways: a bitmap the loader already has, an asynchronous download behind a loading dialog,
 * or the launcher icon when the path is empty or the lookup throws. With no SD card it shows a
 * toast and the share never opens. Result callbacks post codes 1, 2 or 3 to a static handler,
 * which turns each into a toast.
 */
package com.galtanex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galtanex.app.R;
import com.galtanex.app.activity.App;
import com.galtanex.app.config.AppInitializer;
import com.galtanex.app.ui.LoadingDialog;

import java.util.HashMap;

public class ShareHelper implements PlatformActionListener {

	/**
	 * Code 1 shows "completed", 2 "failed" and 3 "canceled"; any other code is ignored.
	 */
	public static Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					ToastUtils.showMessage(R.string.ssdk_oks_share_completed);
					break;
				case 2:
					ToastUtils.showMessage(R.string.ssdk_oks_share_failed);
					break;
				case 3:
					ToastUtils.showMessage(R.string.ssdk_oks_share_canceled);
					break;
				default:
					break;
			}
		}
	};

	private final int shareType = 1;
	private Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	private void shareWithImage(final OnekeyShare share,
								final String image_path) {
		Bitmap bitmap;
		final ImageLoader imageLoader = new ImageLoader(context);
		// Without a mounted SD card no image can be saved, so the method shows a toast and stops.
		if (AppInitializer.isSdCardMounted()) {
			if(null != image_path && image_path.length() > 0) {
				try {

					bitmap = imageLoader.getBitmap(image_path);
					// When the loader has no bitmap, the download callback opens the share and
					// bitmap stays null, so the check at the end does not open it a second time.
					if (null == bitmap) {
						// Not cached yet: download it, then share once it is saved
						final LoadingDialog loadingDialog = new LoadingDialog(context, "请稍等");
						loadingDialog.show();
						imageLoader.loadImage(image_path,
								new ImageLoadingListener() {
									@Override
									public void onLoadingFailed(String imageUri,
												  View view, FailReason failReason) {
										// After a failure or a cancel the dialog closes and no
										// share is shown.
										loadingDialog.dismiss();
									}
									@Override
									public void onLoadingComplete(String imageUri,
												  View view, Bitmap loadedImage) {
										loadingDialog.dismiss();
										// showShare still runs when loadedImage is null, and it
										// then uses whatever tmp0.png the image directory already
										// holds.
										if(loadedImage != null){
											ImageUtils.saveBitmap(loadedImage, "tmp0");
										}
										showShare(context, share);
									}
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										loadingDialog.dismiss();
									}
									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}
								});
					}
				} catch (Exception e) {
					// If the lookup throws, the launcher icon is used instead, so the share still
					// opens.
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.ic_launcher);
				}
			}
			else{
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.mipmap.ic_launcher);
			}
		} else {
			ToastUtils.showMessage(R.string.toast_sdcard);
			return;
		}

		// bitmap is non-null here only after a loader hit or the icon fallback.
		if (bitmap != null) {
				ImageUtils.saveBitmap(bitmap, "tmp0");
				showShare(context, share);
		}
	}

	private static void showShare(Context context, OnekeyShare share) {
		// The file name is always tmp0, so each share reuses and overwrites the same image file.
		share.setImagePath(AppInitializer.imageDir + "tmp0.png");
		share.show(context);
	}

	public void share(String title, String content, String url,
					  String imageUrl) {
		// MobSDK is initialised on every call, before the share object is built.
		com.mob.MobSDK.init(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setUrl(url);

		oks.setComment(content);
		oks.setSite(App.getInstance().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setCallback(this);
		// imageUrl is both the remote image URL and the path given to the image loader.
		oks.setImageUrl(imageUrl);
		shareWithImage(oks, imageUrl);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback posts a message instead of showing a toast directly, so shareHandler shows
		// it on its own thread.
		Message msg = new Message();
		msg.what = 3;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
						   HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 1;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable e) {
		Message msg = new Message();
		msg.what = 2;
		shareHandler.sendMessage(msg);
		Log.w("dddd", e.toString());
	}

}
