/*
 * Runs the sign-in screen, where a user logs in with a name and password, through Weibo single
 * sign-on or through the Tencent SDK, or skips sign-in as a guest. Each login path builds a
 * ReqLogin from its credentials and a LoginType, and registers this activity as the listener, so
 * every outcome arrives in onUpdate. The loginType field is set by the button that was tapped, and
 * it is saved to preferences only when a login succeeds. Registration and password recovery are
 * opened for a result, and onActivityResult uses that result to fill in the credential fields.
 */
package com.valdavex.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.LoginType;
import com.valdavex.enums.RoleType;
import com.valdavex.home.https.ReqLogin;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;
import com.valdavex.weibo.AccessTokenKeeper;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity<Object> implements
		View.OnClickListener, ReqListener {

	private TextView tv_valdavex_icon, tv_sina_login, tv_tencent_login, tv_login,
			tv_regist_account, tv_forget_password, tv_just_see;
	private EditText et_user_name, et_user_pass;
	private ReqLogin reqLogin;

	private Oauth2AccessToken mAccessToken;
	/**
	 * Stays null until the Weibo button is tapped, and onActivityResult forwards results only when
	 * it is set.
	 */
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private Tencent mTencent;
	private LoginType loginType = LoginType.ACCOUNT;// 记录登录的类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initViewAfterOnCreate() {

		tv_valdavex_icon = (TextView) findViewById(R.id.tv_valdavex_icon);
		tv_sina_login = (TextView) findViewById(R.id.tv_sina_login);
		tv_tencent_login = (TextView) findViewById(R.id.tv_tencent_login);
		tv_login = (TextView) findViewById(R.id.tv_login);

		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_pass = (EditText) findViewById(R.id.et_user_pass);

		tv_regist_account = (TextView) findViewById(R.id.tv_regist_account);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_just_see = (TextView) findViewById(R.id.tv_just_see);

		tv_sina_login.setOnClickListener(this);
		tv_tencent_login.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_regist_account.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		tv_just_see.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		
		// onClick uses the Tencent instance and the Weibo AuthInfo built here, so both must exist
		// before either login button is tapped.
		mTencent = Tencent.createInstance("TENCENT_APP_ID",
				getApplicationContext());

		mAuthInfo = new AuthInfo(this, "WEIBO_APP_KEY",
				"http://www.app.example/",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");

		tv_valdavex_icon.setLayoutParams(Utils.getParamL(tv_valdavex_icon,
				screen_width, 0.208333, 0.6));

		// setFlags replaces the paint's whole flag set with the underline flag alone, so any flags
		// set earlier are cleared.
		tv_regist_account.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The forget-password screen is opened with the same request code, so its RESULT_OK reply
		// also fills both fields from the user_name and user_pass extras.
		if (resultCode == RESULT_OK && requestCode == Constant.RequestCode.REGIST_SUCCESS_RETURN_DATA) {

			et_user_name.setText(data.getStringExtra("user_name"));
			et_user_pass.setText(data.getStringExtra("user_pass"));

		}

		// SSO 授权回调
		if (mSsoHandler != null) {


			// Weibo SSO finishes authorizing only when it receives this activity result, and it
			// then calls AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_sina_login:
			// Each tap creates a new handler, which replaces the one that onActivityResult
			// forwards to.
			mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
			mSsoHandler.authorize(new AuthListener());
			// onUpdate reads this value after a successful login and saves it as the login type.
			loginType = LoginType.SINA;
			break;
		case R.id.tv_tencent_login:
			/**
			 * 判断OPEN_ID,OPEN_KEY,ACCESS_TOKEN等授权信息是否仍然有效
			 */
			if (!mTencent.isSessionValid()) {
				// 授权登录
				mTencent.login(this, "all", loginListener);
			}
			// This is set even when the session is still valid and no login is started.
			loginType = LoginType.QQ;
			break;
		case R.id.tv_login:

			String user_name = et_user_name.getText().toString();

			// An empty field shows a message and stops the login before any request is built.
			if (TextUtils.isEmpty(user_name)) {
				toShow(R.string.user_name_is_emtpy);
				break;
			}

			String user_pass = et_user_pass.getText().toString();

			if (TextUtils.isEmpty(user_pass)) {
				toShow(R.string.user_pass_is_emtpy);
				break;
			}

			// The result comes back through onUpdate, because this activity is added as the
			// listener.
			reqLogin = new ReqLogin(mContext, user_name, user_pass,
					LoginType.ACCOUNT);
			reqLogin.addListener(this);
			reqLogin.doWork();

			loginType = LoginType.ACCOUNT;
			break;
		case R.id.tv_just_see:
			// Guest path: the stored role is reset and the global role is set to visitor before
			// MainActivity opens.
			intent = new Intent(mContext, MainActivity.class);

			// 设置默认未选择角色
			SharePreManager.setInt(SharePreManager.PublicProperty.USER_ROLE,
					-1, true);

			// 设置全局游客
			global.setRoleType(RoleType.VISITOR);

			// 刷新游客角色
			sendBroadcast(new Intent(Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED));
			
			Utils.toLeftAnim(mContext, intent, true);

			break;
		case R.id.tv_regist_account:

			intent = new Intent(mContext, RegistActivity.class);

			Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.REGIST_SUCCESS_RETURN_DATA);

			break;
		case R.id.tv_forget_password:

			intent = new Intent(mContext, RetrievePasswordActivity.class);

			Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.REGIST_SUCCESS_RETURN_DATA);

			break;
		default:
			break;
		}

	}
	 private class AuthListener implements WeiboAuthListener {
	       
	        @Override
	        public void onComplete(Bundle values) {
	            // 从 Bundle 中解析 Token
	            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	            // 保存 Token 到 SharedPreferences
	            AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
	            if (mAccessToken.isSessionValid()) {
					//获取accesssToken
					String accessToken = mAccessToken.getToken();
					String uid = mAccessToken.getUid();
					//向服务器传入accessToken获取授权
					reqLogin = new ReqLogin(mContext,uid,accessToken,LoginType.SINA);
					reqLogin.addListener(LoginActivity.this);
					reqLogin.doWork();
					
	            }
	        }

	        @Override
	        public void onCancel() {
	            Toast.makeText(LoginActivity.this, 
	                    R.string.sina_auth_cancel, Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onWeiboException(WeiboException e) {
	            Toast.makeText(LoginActivity.this, 
	                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	        }
	 }
	 
	    private IUiListener loginListener = new IUiListener() {
	        @Override
	        public void onComplete(Object response) {
	            // optString returns an empty string when a key is missing, so a reply without
	            // openid or access_token still sends a request with empty values.
	            JSONObject json = (JSONObject)response;
	            if(null != json){
					//从json中获取openid和access_token
	            	String openid = json.optString("openid");
					//向服务器发起登陆
					String access_token = json.optString("access_token");
					reqLogin = new ReqLogin(mContext, openid, access_token, LoginType.QQ);
					reqLogin.addListener(LoginActivity.this);
					reqLogin.doWork();
					
				}
	            
	        }

	        @Override
	        public void onError(UiError e) {
	        }

	        @Override
	        public void onCancel() {
	        	
	        }
	    };
	@Override
	public void onUpdate(Event event, Request<?> req) {

		switch (event) {

		case EVENT_LOGIN_SUCCESS:

			// The cast is needed to read the first-login flag, which the generic Request does not
			// expose.
			reqLogin = (ReqLogin) req;

			// A first login opens FirstLoginActivity, and any other login goes back to
			// MainActivity on the mine tab.
			if (reqLogin.isFirst_login_server()) {

				intent = new Intent(mContext, FirstLoginActivity.class);

				Utils.toLeftAnim(mContext, intent, true);
			} else {

				//mine fragment
				sendBroadcast(new Intent(  Constant.TabDirection.TAB_MINE));

				intent = new Intent(mContext, MainActivity.class);
				// Together, CLEAR_TOP and SINGLE_TOP reuse a running MainActivity and remove the
				// activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Utils.toLeftAnim(mContext, intent, true);
			}

			// 清除imageLoader缓存
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();

			// 记录登录类型
			SharePreManager.setInt(SharePreManager.PublicProperty.LOGIN_TYPE, loginType.getValue(), true);

			break;
		case EVENT_LOGIN_FAIL:

			// The failure text comes from the request itself, so the server's reason is shown as
			// it is.
			toShow(req.getFailInfo());

			break;

		default:
			break;
		}

	}

}
