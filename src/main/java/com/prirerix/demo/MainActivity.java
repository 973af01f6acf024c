/*
 * Demo screen wiring buttons to XoSdk calls: silent and normal login, a payment dialog, account
 * binding, role creation and a login-event report. onCreate builds the views, then gets the XoSdk
 * instance with debug on. Lifecycle, activity-result and permission callbacks are forwarded to the
 * SDK. The roleid field is shared state: login callbacks replace it with the user id, role
 * creation appends a suffix to it, and login reports send it with one more random digit.
 */
package com.prirerix.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.warac.ggru.R;
import com.xiaoao.pay.util.PubUtils;
import com.xiaoao.sdk.login.UserBean;
import com.xiaoaosdk.comm.XLog;
import com.xiaoaosdk.comm.XoLoginCallBack;
import com.xiaoaosdk.comm.XoRegistCallBack;
import com.xiaoaosdk.comm.XoSdk;

import java.util.Random;

public class MainActivity extends Activity {

	Button init, login, pay, bind, loginEvent, rechargeEvent, upgradeEvent, registerEvent, createRole;
	XoSdk xoSdk;

	/**
	 * Fixed values sent with every login report and role setup.
	 */
	String serverID = "1";
	// level id ，游戏中玩家 等级
	String levelno = "1";
	// 玩家角色id 【账号id+随机数】
	String roleid = "565656";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		//初始化sdk
		initSdk();
	}

	@Override
	protected void onResume() {
		super.onResume();
		XoSdk.onResume(MainActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		XoSdk.onPause(MainActivity.this);
	}

	// 初始化sdk
	public void initSdk() {
		xoSdk = XoSdk.getInstance(MainActivity.this);
		xoSdk.setDebug(true);// debug设置true，表示sdk在调试模式，当上线时，设置为false；
	}

	// 初始化布局
	public void initView() {
		// SilentLoginView is called with true; a failed silent login is silently ignored because
		// loginFail is empty.
		Button silentLogin = findViewById(R.id.btn_silent_login);
		silentLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 免密登陆
				XoSdk.getInstance(MainActivity.this).SilentLoginView(true, new XoLoginCallBack() {

					@Override
					public void loginSuccess(UserBean user) {
						XLog.v("loginSuccess=" + user.getUserId() + ",,=" + user.getUserName());
						// The MD5 of user id, token, game id and app key is only logged in this
						// branch, never sent.
						String sign = PubUtils.MD5(user.getUserId() + user.getToken()
								+ PubUtils.getGameID(MainActivity.this.getApplicationContext())
								+ PubUtils.getAppKey(MainActivity.this.getApplicationContext()));
						XLog.v("loginSuccess=MD5:" + sign);

						roleid = user.getUserId();
						Toast.makeText(MainActivity.this, "登录成功：" + user.getUserId(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void loginFail(String mess) {
					}
				});
			}
		});

		// 登录按钮回调
		login = findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				XoSdk.getInstance(MainActivity.this).showLoginView(new XoLoginCallBack() {
					@Override
					public void loginSuccess(UserBean user) {
						XLog.v("loginSuccess=" + user.getUserId() + ",,=" + user.getUserName());
						// Set before the login report below, which appends one random digit from 0
						// to 9. User id 1001 may be reported as 10017.
						roleid = user.getUserId();
						Toast.makeText(MainActivity.this, "登录成功：" + user.getUserId(), Toast.LENGTH_LONG).show();

						XLog.v("loginSuccess=" + user.getUserId() + ",,=" + user.getUserName());
						String sign = PubUtils.MD5(user.getUserId() + user.getToken()
								+ PubUtils.getGameID(MainActivity.this.getApplicationContext())
								+ PubUtils.getAppKey(MainActivity.this.getApplicationContext()));
						XLog.v("loginSuccess=MD5:" + sign);

						// Posts mid and the computed sign off the main thread; the reply is only
						// logged.
						new Thread(new Runnable() {
							@Override
							public void run() {
								StringBuffer sb = new StringBuffer();
								sb.append("mid=9002");
								sb.append("&sign=" + sign);
								String tokenSign = PubUtils.sendPost("http://community.example/GameServer/client/index.jsp", sb.toString());
								XLog.v("loginSuccess=tokenSign:" + tokenSign + "--sign:" + sb.toString());
							}
						}).start();

						// 登录上报
						XoSdk.getInstance(MainActivity.this).onLogin(levelno, serverID,
								roleid + new Random().nextInt(10));
					}

					@Override
					public void loginFail(String mess) {
						XLog.v("loginFail=" + mess);
					}
				});

			}
		});

		pay = findViewById(R.id.btn_pay);
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 订单号 需要唯一
				String order_id = System.currentTimeMillis() + "11111";
				// The style is looked up by name, so the resource must exist under that name. With
				// the millisecond clock at 1234, the order id becomes "123411111", and it stays
				// distinct only while clicks fall in different milliseconds.
				PayDialog xodialog = new PayDialog(MainActivity.this,
						PubUtils.getIdentifier(MainActivity.this, "FullScreenDialog_new", "style"), "1钻石", 1, order_id,
						"1");
				xodialog.show();
			}
		});

		// 绑定回调
		bind = findViewById(R.id.btn_bind);
		bind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XoSdk.getInstance(MainActivity.this).showRegistView(new XoRegistCallBack() {

					@Override
					public void registSuccess() {
						XLog.v("绑定成功。");
					}

					@Override
					public void registFail(String mess) {
						XLog.v("绑定失败。" + mess);
					}

				});

				// Shown right after the view opens, whether or not binding later succeeds.
				Toast.makeText(MainActivity.this, "绑定", Toast.LENGTH_SHORT).show();
			}
		});

		// 创建角色 ，用于登陆成功之后，角色创建时候。不依靠XoSdk的登陆回调
		createRole = findViewById(R.id.btn_create_role);
		createRole.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 生成随机数，模拟用
				int rand = new Random().nextInt(10);
				// The suffix piles up on each press: "565656" becomes "565656_3", then
				// "565656_3_7". The same rand also goes into the nickname.
				roleid = roleid + "_" + rand;

				// 玩家游戏中账号ID
				// 玩家游戏中昵称
				// 游戏中区服ID
				XoSdk.getInstance(MainActivity.this).setAccount(roleid, "账号昵称_" + rand, serverID);

			}
		});

		// 登陆事件上报接口
		loginEvent = findViewById(R.id.btn_login_event);
		loginEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press adds a fresh random digit, so repeated reports may carry different
				// role ids.
				XoSdk.getInstance(MainActivity.this).onLogin(levelno, serverID, roleid + new Random().nextInt(10));
				XLog.v("登录事件");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// xoSdk is assigned in initSdk during onCreate, so it is set before any result or
		// permission callback reaches it.
		xoSdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		xoSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
