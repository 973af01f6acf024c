/*
 * Connects the game's platform calls (init, login, enter game, level up, exit, pay, account
 * switch, product list) to the WeldeNo SDK. Results go back through the shared SdkEventManager or
 * a listener. Init is split across calls: initSDK looks up the advertising ID, then posts
 * CHPlatform.initAction, while CHMWPermissionFinish starts WeldeNo.init and reports its result.
 * Paying takes two steps: a server request turns the product into a waresid, then realPay sends it
 * to WeldeNo. Both sdkSwitchLogin and a switch started inside WeldeNo go through afterSwitchCall.
 */
package com.ixdevel.mwsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixdevel.mwsdk.internal.ActivityCallbackAdapter;
import com.ixdevel.mwsdk.internal.LoadingDialog;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.SdkEventManager;
import com.ixdevel.mwsdk.internal.UIHandler;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.weldeno.api.WeldeNo;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.PayInfo;
import com.weldeno.api.ProductDetails;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter between the game-facing platform calls and WeldeNo: every result reaches the game only
 * through SdkEventManager, never as a return value.
 */
public class IxdeVelSeaSdk {


    /**
     * 事件注册器
     */
    private final SdkEventManager mManager;
    /**
     * Created lazily on the first getInstance call.
     */
    private static IxdeVelSeaSdk instance;
    private final SDKParams mSDKParams;

    /**
     * Reads the event manager and SDK params once, so CHPlatform and InternalConfig must be ready
     * before the first getInstance.
     */
    private IxdeVelSeaSdk() {
        mManager = CHPlatform.getInstance().getSdkEventManager();
        mSDKParams = InternalConfig.getInstance().getSDKParams();
    }

    public static IxdeVelSeaSdk getInstance() {
        if (instance == null) {
            instance = new IxdeVelSeaSdk();
        }
        return instance;
    }


    public void initSDK() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil.debugLog("currentThread : " + currentThread().getName());

                // Stays empty if the advertising-ID lookup throws, so init still goes ahead with
                // an empty googleID.
                String advertisingId = "";
                try {
                    advertisingId = WeldeNo.getAdvertisingId(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CHPlatform.getInstance().getChannelInfo().setGoogleID(advertisingId);
                LogUtil.debugLog("mAdvertisingId : " + advertisingId);
                // initAction is posted only after the Google ID is stored, so it runs on the UI
                // thread with that value already in place.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debugLog("currentThread : " + Thread.currentThread().getName());
                        CHPlatform.getInstance().initAction();
                    }
                });
            }
        }.start();

        // The lifecycle forwarding is registered at once, without waiting for the worker thread.
        // onCreate and onRequestPermissionsResult do nothing.
        mManager.setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {
                WeldeNo.onPause(activity);
            }

            @Override
            public void onResume(Activity activity) {
                WeldeNo.onResume(activity);
            }

            @Override
            public void onStop(Activity activity) {
                WeldeNo.onStop(activity);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // WeldeNo takes the intent before the two codes, which is a different order from
                // the adapter's parameters.
                WeldeNo.onActivityResult(activity, data, requestCode, resultCode);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                WeldeNo.orientationChanged(getContext());
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }


    /**
     * Starts WeldeNo itself. A successful InitResult reaches the game only when initFinished
     * fires.
     */
    public void CHMWPermissionFinish() {
        int orientation = mSDKParams.getInt("screenOrientation");
        // Anything other than portrait becomes landscape. For example, 0 (undefined) or 2 both
        // give ORIENTATION_LANDSCAPE, and only 1 stays portrait.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        WeldeNo.init(getContext(), orientation, new InitCallBack() {
            @Override
            public void initFinished() {
                // The device ID goes back to the game as the msg of a successful InitResult.
                String lDeviceId = WeldeNo.getDeviceId(getContext());
                InitResult lInitResult = new InitResult();
                lInitResult.success = true;
                lInitResult.msg = lDeviceId;
                mManager.onInitResult(lInitResult);
            }
        });
        // A switch started from inside WeldeNo runs the same logout-then-login sequence as
        // sdkSwitchLogin.
        WeldeNo.setSwitchEnable(new Runnable() {
            @Override
            public void run() {
                afterSwitchCall();
            }
        });
    }


    public void sdkLogin() {
        // Uses the same callbacks as afterSwitchCall. The only difference is the final argument,
        // true here and false there.
        WeldeNo.login(getContext(), new LoginCallBack() {
            @Override
            public void failed(String msg) {
                // Every WeldeNo login failure maps to code 4 with WeldeNo's message.
                mManager.onLoginResult(LoginResult.createFaileResult(4, msg));
            }

            @Override
            public void success(String userName, String userId, String token) {
                LoginResult lSuccessResult = LoginResult.createSuccessResult();
                lSuccessResult.sdkUserId = userId;
                lSuccessResult.sdkUserName = userName;
                lSuccessResult.sdkToken = token;
                mManager.onLoginResult(lSuccessResult);
            }

            @Override
            public void exit() {
                // Exiting from the login UI closes the current activity.
                getContext().finish();
            }
        }, true);
    }


    public void sdkEnterGame(UserExtraData data) {

        // Only exit is acted on. A successful enter-game sends nothing to the game.
        WeldeNo.enterGame(getContext(), data.getServerID(), data.getServerName(), data.getRoleID(), data.getRoleName(), Integer.valueOf(data.getRoleLevel()), new EnterGameCallBack() {
            @Override
            public void success() {

            }

            @Override
            public void exit() {
                getContext().finish();
            }
        });

    }


    public void sdkUpLevel(UserExtraData data) {
        // Both callbacks are empty, so the game gets no result from a level update.
        WeldeNo.updateLevel(data.getRoleName(), Integer.valueOf(data.getRoleLevel()), new UpdateRoleCallBack() {
            @Override
            public void success() {

            }

            @Override
            public void failed(String msg) {

            }
        });
    }


    public void sdkExit() {
        // WeldeNo handles the back action and calls exit only when the game should close, which
        // finishes the current activity.
        WeldeNo.handleBackAction(getContext(), new ExitCallBack() {
            @Override
            public void exit() {
                getContext().finish();
            }
        });
    }

    public void sdkPay(final PayParams payParams) {

        // The dialog stays up during the server request and is stopped on each path below before
        // the result is handed on.
        LoadingDialog.start(CHPlatform.getInstance().getContext());
        Params params = new Params();
        // Asks the server to map the product id and price to a waresid, which realPay uses as
        // WeldeNo's productId.
        params.setUrl("chseas/getWaresid");
        params.setKV("goods", payParams.getProductId());
        params.setKV("price", payParams.getPrice());

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {

                if (data != null) {
                    String waresid = data.optString("waresid");

                    // For example, {"waresid":"w1"} goes on to realPay, while {"waresid":""} falls
                    // through to the failure below.
                    if (!TextUtils.isEmpty(waresid)) {
                        LoadingDialog.stop();
                        realPay(payParams, waresid);
                        return;
                    }
                }
                // A null body or an empty waresid ends in failed with code -11, which also stops
                // the dialog and reports a pay failure.
                failed(-11, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                PayResult payResult = PayResult.createFaileResult(code, error);
                mManager.onPayResult(payResult);
            }
        });
    }

    private void realPay(PayParams data, String waresid) {
        PayInfo payInfo = new PayInfo();
        payInfo.productId = waresid;
        // The game's order id goes to WeldeNo as orderNo, and its buy count as gameMoney.
        payInfo.orderNo = data.getOrderID();
        payInfo.gameMoney = data.getBuyNum();
        int centMode = InternalConfig.getInstance().getCentMode();
        // Only cent mode (centMode == 1) is accepted; anything else throws instead of reporting a
        // pay failure.
        if (centMode != 1) {
            throw new RuntimeException("请使用 CHPlatform.getInstance().switchRMBModel(); 接口设置支付单位为 '分'");
        }
        // The price is in cents, so it is divided by 100 as a float and turned into a string. For
        // example, 600 becomes "6.0" and 199 becomes "1.99".
        payInfo.money = data.getPrice() / 100f + "";
        payInfo.productName = data.getProductName();
        payInfo.payExtra = data.getExtension();

        WeldeNo.pay(getContext(), payInfo, new PayCallBack() {
            @Override
            public void success(String weldeNoOrderNo) {
                PayResult lSuccessResult = PayResult.createSuccessResult();
                // The WeldeNo order number is what the game receives as cpOrder.
                lSuccessResult.setCpOrder(weldeNoOrderNo);
                mManager.onPayResult(lSuccessResult);
            }

            @Override
            public void failed(String msg) {
                // Every WeldeNo pay failure maps to code 10 with WeldeNo's message.
                mManager.onPayResult(PayResult.createFaileResult(10, msg));
            }
        });

    }


    public void sdkSwitchLogin() {
        // The game hears nothing until WeldeNo calls finish. Then the logout and re-login run.
        WeldeNo.switchAccount(getContext(), new SwitchAccountCallBack() {
            @Override
            public void finish() {
                afterSwitchCall();
            }
        });
    }


    public void getProductList(String json, final ISpecialListener listener) {
        // The json argument is not read, and the list comes straight from WeldeNo.
        List<ProductDetails> lProductDetails = WeldeNo.getProductDetails();
        // A null list from WeldeNo yields code 201; a list yields 200 with the serialized list as
        // the data string.
        if (lProductDetails == null) {
            String jsonData = JSON.toJSONString(lProductDetails);
            listener.onResult(this.getResultJson(201, "", jsonData));
        } else {
            String jsonData = JSON.toJSONString(lProductDetails);
            LogUtil.debugLog("jsonData:" + jsonData);
            listener.onResult(this.getResultJson(200, "", jsonData));
        }
    }

    @NonNull
    private String getResultJson(int code, String msg, Object data) {
        JSONObject lJSONObject = new JSONObject();
        try {
            lJSONObject.put("code", code);
            lJSONObject.put("msg", msg);
            lJSONObject.put("data", data);

        } catch (JSONException e) {
            // If a put fails, the error is only printed, and the string is built from whatever
            // keys were added.
            e.printStackTrace();
        }
        return lJSONObject.toString();
    }


    /**
     * 切换完成之后
     */
    private void afterSwitchCall() {
        // Logout is reported first, so the game drops the old session before the new login result
        // arrives on the same manager.
        mManager.onLogout();
        WeldeNo.login(getContext(), new LoginCallBack() {
            @Override
            public void failed(String msg) {
                // Re-login failure uses code 4, the same as sdkLogin.
                mManager.onLoginResult(LoginResult.createFaileResult(4, msg));
            }

            @Override
            public void success(String userName, String userId, String token) {
                LoginResult lSuccessResult = LoginResult.createSuccessResult();
                lSuccessResult.sdkUserId = userId;
                lSuccessResult.sdkUserName = userName;
                lSuccessResult.sdkToken = token;
                mManager.onLoginResult(lSuccessResult);
            }

            @Override
            public void exit() {
                getContext().finish();
            }
        }, false);
    }


    /**
     * Every WeldeNo call uses the activity currently held by CHPlatform.
     */
    private Activity getContext() {
        return CHPlatform.getInstance().getContext();
    }

}
