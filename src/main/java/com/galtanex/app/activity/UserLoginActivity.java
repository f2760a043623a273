/*
 * Logs a user in with a phone number and an SMS verification code. sendCode asks the server to
 * send a code, and on success starts countdownTask on handler, which keeps the code button
 * disabled until the count runs out. login posts the phone and code. On success it saves the
 * returned JSON with the phone added, sets RESULT_OK and finishes. onDestroy removes any pending
 * countdown tick.
 */
package com.galtanex.app.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.activity.base.BaseFragmentActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ContextHttpCallback;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.util.KeyboardUtil;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.SignUtil;
import com.galtanex.app.util.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 *
 */

public class UserLoginActivity extends BaseActivity {
	public static int sourceId = 10000002;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView codeButton;
	
	Handler handler = new Handler();
    /**
     * Each tick lowers countdown and reposts itself after 1000 ms while countdown is above 1; at 1
     * it resets to 60 and re-enables the button. Starting from 60, the label runs from 59s down to
     * 1s, and the button is usable again about 60 seconds after a successful send.
     */
    Runnable countdownTask = new Runnable() {
		
		@Override
		public void run() {
			if (countdown > 1){
				countdown--;
				codeButton.setText("("+countdown+"s)后获取");
				handler.postDelayed(this, 1000);
			}
			else{
				countdown = 60;
				codeButton.setEnabled(true);
				codeButton.setText("获取验证码");
			}
		}
	};
    /**
     * 当前倒计时
     */
    private int countdown;

	@Override
	protected void initContent() {
		super.initContent();
		setTitleText("登陆");
		findViewByIdAndListen(R.id.btn_login, true);
		codeButton = (TextView) findViewByIdAndListen(R.id.tv_check_code, true);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_check_code);
		
		KeyboardUtil.showKeyboard(this, phoneEdit);
		
		codeButton.setText("获取验证码");
        // countdownTask counts down from this value, so it must be 60 before the first tick.
        countdown = 60;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Both fields are read and trimmed on every click, whichever button was pressed.
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		
		switch (v.getId()) {
		case R.id.tv_check_code:
			sendCode(phone);
			break;
		case R.id.btn_login:
			login(phone, code);
			break;

		default:
			break;
		}
	}
	
	private void sendCode(String phone){
		
		// An empty phone returns here before the button is disabled, so the user can try again.
		if (TextUtils.isEmpty(phone)){
			ToastUtils.showMessage("请输入手机号");
			return;
		}
		
		// Disabled before the request so further taps cannot ask for another code while this one
		// is pending.
		codeButton.setEnabled(false);
		
		String url = ApiUrls.sendCode;
		Map<String, String> params = RequestParams.getCommonParams();
		params.put("telephone", phone);
		params.put("operation", "login");
		// skin is SignUtil.sign of the phone followed by RequestParams.signKey; login builds the
		// same value.
		params.put("skin", SignUtil.sign(phone+RequestParams.signKey));
		
		ApiRequester.post(url, params, new ContextHttpCallback(this) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				codeButton.setEnabled(false);
				BaseFragmentActivity.showToast("验证码发送成功");

				codeEdit.requestFocus();
				// The first tick runs one second after success, so the label first shows 59s.
				handler.postDelayed(countdownTask, 1000);
			}
			
			@Override
			public void onFailure() {
				super.onFailure();
				// On failure the button is enabled again at once and no countdown starts.
				codeButton.setEnabled(true);
				BaseFragmentActivity.showToast("获取验证码失败");
			}
		});
	}
	
	private void login(final String phone, String code){
		
		String url = ApiUrls.login;
		Map<String, String> params = RequestParams.getCommonParams();
		params.put("skin", SignUtil.sign(phone+RequestParams.signKey));
		params.put("telephone", phone);
		params.put("verification", code);
		params.put("chanerl_type",RequestParams.clientType);
		// App.pushToken is sent as chanerl_id alongside the client type.
		params.put("chanerl_id",App.pushToken);
		
		
		ApiRequester.post(url, params, new ResponseCallback(this, "登陆中...") {
			
			@Override
			public void onFailure() {
				super.onFailure();
			}
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				ToastUtils.showMessage("登陆成功");

				try {
					JSONObject object = new JSONObject(result);
					// The stored user info is the server's JSON plus the phone entered here, under
					// user_phone.
					object.put("user_phone", phone);
					LoginHelper.saveUserInfo(object.toString());
					setResult(RESULT_OK);

					finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		});
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending tick so countdownTask does not run against this activity after it is
		// destroyed.
		handler.removeCallbacks(countdownTask);
	}
}
