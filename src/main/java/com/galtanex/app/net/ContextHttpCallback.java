package com.galtanex.app.net;

import android.content.Context;

/**
 * A ResponseCallback without the loading dialog: the errors are toasted and onFailure() is called
 * in the same way.
 */
public abstract class ContextHttpCallback extends ResponseCallback {

	public ContextHttpCallback(Context context) {
		// With a null context onStart never shows a dialog. The context passed in is not kept.
		super(null, null);
	}
}
