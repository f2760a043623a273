/*
 * Shows one car's detail page in a bridge-enabled WebView and connects it to native actions:
 * favouriting, price-drop subscription, bargaining, sharing, dialing, login and file picking.
 * Intent extras are read in initLayout, common request parameters are appended to the page URL,
 * and initWebView loads it and installs the clients. JSON messages sent by the page go through the
 * default handler to handleAction, which passes them to JsBridgeHandler. onActivityResult closes
 * two loops: after a native login it sends the session to the page's loginHandler, and after a
 * file pick it resolves the pending fileCallback.
 */
package com.galtanex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseFragmentActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.Constants;
import com.galtanex.app.entity.UserInfo;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.MessageDialog;
import com.galtanex.app.util.FileUtils;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;
import com.galtanex.app.util.WebChromeHandler;
import com.galtanex.app.util.WebViewUtils;
import com.galtanex.app.web.WebViewClientImpl;
import com.galtanex.app.web.jsbridge.BridgeWebView;
import com.galtanex.app.web.jsbridge.CallBackFunction;
import com.galtanex.app.web.jsbridge.DefaultHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailActivity extends BaseFragmentActivity {
	private String favourTitle = "";
	private  String title = "";
	private String imageUrl = "";
	private String shareUrl="";
	private ViewGroup layoutMain;
	private BridgeWebView webView;
	private TextView titleView;
	private ImageButton favourButton;
	private String pic;
	private String carPhotoId;
	/**
	 * url stays null when the extras carry no "url" key, while carId defaults to an empty string.
	 */
	private String url, carId = "";
	private String appointmentTelephone;
	private String consultTelephone;//看车  咨询 电话
	/**
	 * The same code is used by onShowFileChooser to start the picker and by onActivityResult to
	 * recognise its result.
	 */
	private final int fileChooserRequestCode = 1000;
	
	
    @Override
	protected int getLayoutId() {
		 return R.layout.activity_car_detail;
	}
    
    @Override
	protected void initLayout() {
    	super.initLayout();
    	layoutMain = (ViewGroup) findViewById(R.id.layout_main);
        webView = (BridgeWebView) findViewById(R.id.webView);
        favourButton = (ImageButton) findViewById(R.id.btn_favour);
        titleView = (TextView) findViewById(R.id.tv_title);
    	// Every extra is optional, and each one is read only when its key is present.
    	Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				if (bundle.containsKey("url")) {
					url = bundle.getString("url");
				}
				if (bundle.containsKey("car_id")) {
					carId = bundle.getString("car_id");
				}
				if (bundle.containsKey("appointment_telephone")) {
					appointmentTelephone = bundle.getString("appointment_telephone");
				}
				if (bundle.containsKey("consult_telephone")) {
					consultTelephone = bundle.getString("consult_telephone");
				}
				shareUrl =bundle.containsKey("shareUrl") ? bundle.getString("shareUrl") : "";
				if (bundle.containsKey("title")) {
					title = bundle.getString("title");
					titleView.setText(title);
				}
				   // pic and carPhotoId are set only when both "id" and "pic" are present;
				   // otherwise both stay null.
				   if (bundle.containsKey("id") && bundle.containsKey("pic")) {
					   pic = bundle.getString("pic");
					   carPhotoId = bundle.getString("id");
				 }
				if (bundle.containsKey("imageUrl")) {
					imageUrl = bundle.getString("imageUrl");
				}
				// The common parameters are appended only after all extras are read, so the final
				// URL is the passed-in one plus those parameters. Any exception here is printed,
				// and the page still loads below.
				url = RequestParams.appendQuery(url, RequestParams.getCommonParams());
				Log.i("debugurl", url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs even when there are no extras, so the WebView is always set up.
		initWebView();
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only after a native login that returned RESULT_OK while the app reports a logged-in
		// user; the page then receives the user id and session id through its "loginHandler".
		if (requestCode == Constants.REQUEST_NATIVE_LOGIN && resultCode == RESULT_OK) {
			if(App.getInstance().isUserLoggedIn()) {
				UserInfo userInfo = App.getInstance().getUserInfo();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userId", userInfo.getId());
					jsonObject.put("sessionId", userInfo.getSessionId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// JSONObject.put with a null value removes the key, so the page is not called when
				// the session id is null.
				if(jsonObject.has("sessionId")) { 
					// The JSON is sent wrapped in parentheses, for example
					// "({\"userId\":..,\"sessionId\":..})".
					webView.callHandler("loginHandler", "(" + jsonObject.toString() + ")", new CallBackFunction() {
						@Override
						public void onCallBack(String data) {
							Log.i("loginHandler", "onCallBack");
						}
					});
				}
			}
		}
		// fileCallback is non-null only while a WebView file request started by onShowFileChooser
		// is pending.
		if (requestCode == fileChooserRequestCode && fileCallback != null) {
			Uri fileUri = null;
			if (data != null && resultCode == RESULT_OK) {
				fileUri = data.getData();
			}
			// Cancelling or returning no data still answers the callback with null and clears it,
			// so the pending request is not left open.
			if (fileUri == null) {
				fileCallback.onReceiveValue(null);
				fileCallback = null;
				return;
			}
			String filePath = FileUtils.getPath(this, fileUri);
			if (TextUtils.isEmpty(filePath)) {
				fileCallback.onReceiveValue(null);
				fileCallback = null;
				return;
			}
			File file = new File(filePath);
			Uri uri = Uri.fromFile(file);
			// From Lollipop on, the WebView callback expects a Uri array; before that it expects a
			// single Uri, which is why fileCallback is a raw ValueCallback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				fileCallback.onReceiveValue(new Uri[] { uri });
			} else {
				fileCallback.onReceiveValue(uri);
			}
			fileCallback = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page's own history first and only closes the activity when no
		// history is left.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
      case R.id.btn_back:
    	  onBackPressed();
		break;
      // Opens the bargain screen and passes this car's id under the "car_id" key.
      case R.id.layout_price_cut:
    	//砍价
   			startPageWithExtra(BargainActivity.class,carId,"car_id");
   			break;
     case R.id.layout_notice:
    	 final MessageDialog dialog = new MessageDialog(this);
    	 dialog.getMessageText().setText("您是否订阅该车的降价通知？");
    	 dialog.getOkButton().setText("确认订阅");
    	 dialog.getCancelButton().setText("我再想想");
    	 dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The OK button closes the dialog first; a logged-out user is sent to login
				// instead of being subscribed.
				if(!isLoggedIn()) {
					LoginHelper.startLogin(CarDetailActivity.this);
				} else {
					subscribePriceNotice();
				}
			}
		});
    	 break;
     // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     case R.id.layout_advice:
    	//快捷咨询
    	 Intent intent = new Intent();
  		 intent.setAction(Intent.ACTION_DIAL);
  		 intent.setData(Uri.parse("tel:" + consultTelephone));
  		 startActivity(intent);
   		  break;
     case R.id.tv_see_car:
    	//预约看车
    	 Intent intentAppoint = new Intent(); 
  		 intentAppoint.setAction(Intent.ACTION_DIAL);
  		 intentAppoint.setData(Uri.parse("tel:" + appointmentTelephone));
  		 startActivity(intentAppoint);
   		  break;
     // The button's selected state stands for "is a favourite"; it changes only inside the success
     // callbacks of addFavour and cancelFavour.
     case R.id.btn_favour:
    	 if(favourButton.isSelected()) {
    		 cancelFavour();
 		} else {
 			addFavour();
 		}
		break;
     case R.id.btn_share:
    	 share();
		break;

	}
	
	}
    
   /**
    * Receives bridge messages that name no registered handler. Each message is parsed as JSON: a
    * missing "action" becomes an empty string and a missing "handler" becomes null. Malformed JSON
    * is printed and dropped.
    */
   private void registerDefaultHandler(final Activity activity) {
	  webView.setDefaultHandler(new DefaultHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i("handler",data);
				try {
					JSONObject jsonObject = new JSONObject(data);
					String action = jsonObject.has("action") ? jsonObject.getString("action") : "";
					String handler = jsonObject.has("handler") ? jsonObject.getString("handler") : null;
					handleAction(action,handler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
   
   /**
    * An empty action is ignored. Each message gets a fresh JsBridgeHandler, and any exception from
    * dispatch is printed instead of being passed on.
    */
   private void handleAction(String action, String handler) {
		if(!TextUtils.isEmpty(action)) {
			try {
				JsBridgeHandler jsBridgeHandler = new JsBridgeHandler();
				jsBridgeHandler.dispatch(this, action,handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
   
   /**
    * The toast and the selected state are updated only in onSuccess, so a failed request leaves
    * the button as it was.
    */
   private void addFavour() {
	   String url = ApiUrls.ADD_FAVOUR;
	   Map<String, String> params = getRequestParams(url);
	   ApiRequester.post(url, params, new ResponseCallback(this, "正在添加收藏") {
	   	
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						ToastUtils.showMessage("添加收藏成功");
						favourButton.setSelected(true);
					}
	   	});
   }
   
   private void cancelFavour() {
	   String url = ApiUrls.CANCEL_FAVOUR;
	   Map<String, String> params = getRequestParams(url);
	   ApiRequester.post(url, params, new ResponseCallback(this, "正在取消收藏") {
					@Override
					public void onSuccess(String data) {
					super.onSuccess(data);
					ToastUtils.showMessage("取消收藏成功");
					favourButton.setSelected(false);
				}
	   	});
   }
   
   private void subscribePriceNotice() {
	   String url = ApiUrls.SUBSCRIBE_PRICE;
	   Map<String, String> params = getRequestParams(url);
	   // A null message is passed here, where addFavour and cancelFavour pass a progress text.
	   ApiRequester.post(url, params, new ResponseCallback(this, null) {
					@Override
					public void onSuccess(String data) {
					super.onSuccess(data);
					ToastUtils.showMessage("订阅成功");
				}
	   	});
   }

   
   /**
    * If loadUrl throws UnsupportedEncodingException, the activity finishes; the clients and the
    * default handler are still installed after the load call.
    */
   private void initWebView() {
	 try {
		    WebViewUtils.loadUrl(webView,url);
	 	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		finish();
	}
	 webView.setWebViewClient(new WebViewClientImpl(this,webView){
	 });

	 webView.setWebChromeClient(chromeClient);
     registerDefaultHandler(this);
  
   }
   
   
    /**
     * Created as a field initializer, so the client exists before initLayout calls initWebView.
     */
    WebChromeHandler chromeClient = new WebChromeHandler(this) {
    	
    	@Override
    	public void onReceivedTitle(WebView view, String title) {
    		// The page title overwrites the activity title and the title field.
    		super.onReceivedTitle(view, title);
    		setTitle(title);
    		CarDetailActivity.this.title = title;
    	}
    	
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// A request that is still pending is answered with null before it is replaced, so at
			// most one callback is waiting at a time.
			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
			}
			fileCallback = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			Intent chooser = Intent.createChooser(intent, "请选择文件");
			startActivityForResult(chooser, fileChooserRequestCode);
			// Returning true tells the WebView that this activity will deliver the result through
			// the callback.
			return true;
		}

	};

    /**
     * Set in onShowFileChooser and consumed and cleared in onActivityResult.
     */
    private ValueCallback fileCallback;

	private void share() {
     String url = ApiUrls.SHARE;
     Map<String, String> params = getRequestParams(url);
     // Success only runs the base callback; the share fields read from the extras are not used
     // here.
     ApiRequester.post(url, params, new ResponseCallback(this, null) {
		   @Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				
			}
     });
  }
    
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		  // The WebView is detached from its parent before destroy, and both steps are skipped
		  // when the views are null.
		  if (layoutMain != null) {
				layoutMain.removeView(webView);
			}
			if (webView != null) {
				webView.removeAllViews();
				webView.destroy();
			}
			}

	
}
