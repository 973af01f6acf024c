/*
 * Coordinates a game SDK's lifecycle as one shared instance: init, login, account switch, entering
 * the game, role updates, payment and exit. It keeps the current Activity weakly, stores result
 * callbacks under string keys, and holds one login callback until a login result consumes it. It
 * also keeps two lists of Resettable objects, one reset on account switch and one on destroy, plus
 * resume actions and activity-result handlers. Call order matters: a login made before init
 * finishes is queued and replayed from the init callback. A login made while an account switch
 * runs is deferred until onSwitchAccountFinished.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.weldeno.api.WeldeNoException;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.PayInfo;
import com.weldeno.api.SdkCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.context.AppContext;
import com.weldeno.moduel.account.BoundHintDialog;
import com.weldeno.moduel.diagnostics.BuryHelper;
import com.weldeno.moduel.game.EnterGameHelper;
import com.weldeno.moduel.game.GameHeartManager;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.moduel.game.SwitchAccountTask;
import com.weldeno.moduel.init.InitManager;
import com.weldeno.moduel.login.LoginLauncher;
import com.weldeno.moduel.mycard.MycardPayManager;
import com.weldeno.moduel.mycard.PayManager;
import com.weldeno.moduel.mycard.PayOrder;
import com.weldeno.moduel.floatball.FloatBallHelper;
import com.weldeno.moduel.session.LogoutDialog;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LifeCycleManager {

    private static final String LOG_TAG = "SdkLifeCycle";

    /**
     * Time in milliseconds of the last accepted login call; 0 means none has been accepted yet,
     * which isDuplicateLogin treats as a pass.
     */
    private long lastLoginTime;
    private long lastPayTime;

    /**
     * Weak reference so holding the current screen does not keep a finished Activity alive;
     * rebound by bindActivity and read through getActivity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on first putCallback; in this class the keys are "Init" and "Pay", and a later put
     * under the same key replaces the earlier callback.
     */
    private Map<String, SdkCallBack> pendingCallbacks;
    /**
     * Resettables reset by disposeAll, which runs both on account switch and on destroy.
     */
    private List<Resettable> disposables;
    /**
     * Resettables reset only by onDestroy, through disposeDestroyList; account switching leaves
     * them alone.
     */
    private List<Resettable> destroyDisposables;
    /**
     * Run on every onResume and kept until a dispose pass clears them.
     */
    private List<Runnable> resumeActions;
    /**
     * Each handler is called at most once: onActivityResult removes every entry after calling it.
     */
    private List<ActivityResultHandler> activityResultListeners;

    /**
     * Set by login and consumed (nulled) by onLoginSuccess or onLoginExit; onDestroy does not
     * touch it.
     */
    private LoginCallBack loginCallback;

    private String payOrderId;
    /**
     * True from the start of switchAccount until onSwitchAccountFinished; while it is true, login
     * stores its launch in delayedLoginAction instead of running it.
     */
    private boolean switchingAccount;
    /**
     * Only the latest deferred login is kept, because each deferral overwrites this field.
     */
    private Runnable delayedLoginAction;

    // 是否在SDK初始化之后执行login操作，最早的login操作
    boolean needLoginAfterInit;
    /**
     * Set false at the start of init and true in the init callback; login reads it to decide
     * whether to queue.
     */
    boolean hasInit;
    // 本次请求的参数
    boolean pendingAllowAutoLogin;
    // 本次请求的参数callback
    LoginCallBack pendingLoginCallback;

    private LifeCycleManager() {
    }

    static LifeCycleManager INSTANCE;

    /**
     * Lazily creates the single instance, checking again inside the class lock so two threads
     * racing here still build only one.
     */
    public static LifeCycleManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LifeCycleManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LifeCycleManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The wrapper callback is stored under "Init" before InitManager starts, so whichever code
     * finishes init can take it and trigger the queued-login replay before the caller's callback
     * runs.
     */
    public void init(final Activity activity, final InitCallBack back) {
        // Resetting here means a login arriving during a re-init is queued again rather than
        // launched against half-initialised state.
        hasInit = false;
        bindActivity(activity);
        putCallback("Init", new InitCallBack() {
            @Override
            public void initFinished() {
                LoadingDialog2.dismiss();
                Logger.i(LOG_TAG, "initFinished");
                synchronized (INSTANCE) {
                    hasInit = true;
                    if (needLoginAfterInit) {
                        Logger.d(LOG_TAG, "init finish, need login", hasInit, needLoginAfterInit);
                        Activity activity = getActivity();
                        // needLoginAfterInit is cleared either way, before the replay so that
                        // login does not queue it again; with no live activity the queued
                        // request is not replayed.
                        needLoginAfterInit = false;
                        if (activity != null) {
                            login(activity, pendingLoginCallback, pendingAllowAutoLogin);
                            pendingLoginCallback = null;
                            pendingAllowAutoLogin = false;
                        }
                    } else {
                        Logger.d(LOG_TAG, "init finish, normal", hasInit, needLoginAfterInit);
                    }
                }
                // The caller's callback runs after any queued login has been replayed, and outside
                // the lock.
                back.initFinished();
            }
        });
        // The loading dialog shown here is dismissed in the wrapper callback when init finishes.
        LoadingDialog2.show(activity);
        InitManager action = new InitManager(activity);
        action.applyConfig();
        action.execute();
    }

    /**
     * Nothing is shown if the activity is already finishing; on confirmation everything is torn
     * down, the caller is told, and the process is killed, so code after back.exit() does not get
     * to run.
     */
    public void exit(final Activity activity, final ExitCallBack back) {
        if (!activity.isFinishing()) {
            final LogoutDialog dialog = new LogoutDialog(activity, new Runnable() {
                @Override
                public void run() {
                    Logger.i(LOG_TAG, "handleBackAction exit");
                    LifeCycleManager.getInstance().onDestroy();
                    if (back != null) {
                        back.exit();
                    }
                    LifeCycleManager.exitProcess();
                }
            });
            dialog.show();
        }
    }

    /**
     * Accepts at most one login per 3000 ms. Example: accepted at t=10000, a call at 11500 gives
     * 1500 < 3000 and is a duplicate; a call at 13000 gives 3000 and is accepted. A clock that
     * moved backwards (time < lastLoginTime) also counts as accepted.
     */
    private boolean isDuplicateLogin() {
        long time = System.currentTimeMillis();
        boolean duplicate;
        // Only an accepted call moves the timestamp, so repeated rejected taps do not extend the
        // window.
        if (lastLoginTime == 0 || time < lastLoginTime || time - lastLoginTime >= 3000) {
            lastLoginTime = time;
            duplicate = false;
        } else {
            duplicate = true;
        }
        return duplicate;
    }

    /**
     * Order of checks: queue if init has not finished, drop duplicates within 3 s, reject a null
     * callback, short-circuit if a session already exists, else launch the login UI (or defer it
     * during an account switch).
     */
    public void login(Activity activity, LoginCallBack callback, boolean allowAutoLogin) {
        bindActivity(activity);
        if (!hasInit) {
            synchronized (INSTANCE) {
                // 加锁后再次检查，避免多线程重复设置
                if (!hasInit) {
                    needLoginAfterInit = true;
                    pendingAllowAutoLogin = allowAutoLogin;
                    pendingLoginCallback = callback;
                }
                Logger.d(LOG_TAG, "login check hasInit", hasInit, needLoginAfterInit);
            }
        }
        // This is also true when another caller queued a login earlier and init has not finished,
        // so this request returns without launching anything.
        if (needLoginAfterInit) {
            Logger.d(LOG_TAG, "login check loginAfterInit", hasInit, needLoginAfterInit);
            return;
        }
        // The duplicate check runs before the null check, so a null callback inside the 3 s window
        // is silently ignored instead of throwing.
        if (isDuplicateLogin()) {
            return;
        }
        // Throws only for requests that reach this point; queued requests with a null callback are
        // stored and replayed later.
        if (callback == null) {
            throw new WeldeNoException("LoginCallBack null!!!");
        }
        // A non-empty stored user id means a session exists; the caller gets the stored name, id
        // and token straight away and no login UI is shown.
        String uid = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(uid)) {
            BuryHelper.appendLog("Already logged in");
            Logger.e(LOG_TAG, "Already logged in!!! Or you should call <SwitchAccount>!");
            String token = SessionManager.getInstance().getProperty(SessionManager.KEY_TOKEN);
            callback.success(SessionManager.getInstance().getUserName(), uid, token);
            StatManager.getInstance().reportLoginSuccess();
            return;
        }
        // Kept until onLoginSuccess or onLoginExit consumes it.
        loginCallback = callback;
        // When an account switch is in progress, the launch is deferred and replayed by
        // onSwitchAccountFinished using getActivity at that time.
        if (!delayLoginIfSwitching(allowAutoLogin)) {
            LoginLauncher.launchLogin(activity, allowAutoLogin);
        }
    }

    /**
     * Returns true when the login launch was stored for later, false when the caller should launch
     * now; checked under the instance lock so it cannot interleave with onSwitchAccountFinished.
     */
    private boolean delayLoginIfSwitching(final boolean allowAutoLogin) {
        synchronized (INSTANCE) {
            if (switchingAccount) {
                Logger.d(LOG_TAG, "Switch account now!!! login action will delay");
                // If no live activity exists when this runs, the deferred login is dropped.
                delayedLoginAction = new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            LoginLauncher.launchLogin(activity, allowAutoLogin);
                        }
                    }
                };
                return true;
            }
            return false;
        }
    }

    /**
     * Teardown runs before the exit callback; this works because onDestroy leaves loginCallback in
     * place.
     */
    public void onLoginExit() {
        Logger.i(LOG_TAG, "onLoginExit");
        onDestroy();
        if (loginCallback != null) {
            loginCallback.exit();
            loginCallback = null;
        } else {
            Logger.e(LOG_TAG, "onLoginExit callback null!!!");
        }
        LifeCycleManager.exitProcess();
    }

    public void onSdkEvent(String event) {
    }

    /**
     * Delivers the session to the pending login callback. The platform user id replaces the plain
     * user id when it is non-empty.
     */
    public void onLoginSuccess(Activity activity) {
        String platformUserId = SessionManager.getInstance().getProperty(SessionManager.KEY_PLATFORM_USER_ID);
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(platformUserId)) {
            userId = platformUserId;
        }
        String token = SessionManager.getInstance().getProperty(SessionManager.KEY_TOKEN);
        String userName = SessionManager.getInstance().getUserName();
        Logger.i(LOG_TAG, "onLoginSuccess:", "userId", userId, "userName", userName, "token", token);
        // Post-login UI and payment setup run only when a login callback was pending, so a second
        // success report does nothing beyond logging.
        if (loginCallback != null) {
            loginCallback.success(userName, userId, token);
            StatManager.getInstance().reportLoginSuccess();
            loginCallback = null;
            FloatBallHelper.getInstance().showFloatBall(activity);
            BoundHintDialog.showIfNeeded(activity);
            // PayManager is attached for every pay type except 3.
            if (SessionManager.getInstance().getIntProperty(SessionManager.KEY_PAY_TYPE) != 3) {
                PayManager.getInstance().attachActivity(activity);
            }
            FireBaseHelper.checkLogin(activity);
        }
    }

    /**
     * The flag is raised before disposal so any login arriving meanwhile is deferred. Only the
     * per-session disposables, result handlers and resume actions are cleared; the destroy-list
     * objects survive the switch.
     */
    public void switchAccount(Activity activity, final SwitchAccountCallBack back) {
        switchingAccount = true;
        disposeAll();
        BuryHelper.appendLog("SdkLifeCycle onSwitchAccount");
        new SwitchAccountTask(activity, new SwitchAccountCallBack() {
            @Override
            public void finish() {
                BuryHelper.appendLog("SdkLifeCycle onSwitchAccount finish");
                BuryHelper.rotateLogs();
                onSwitchAccountFinished();
                if (back != null) {
                    back.finish();
                }
            }
        }).execute();
    }

    /**
     * Clears the switching flag and replays at most one deferred login, all under the instance
     * lock so a concurrent login either defers before this point or launches directly after it.
     */
    final void onSwitchAccountFinished() {
        synchronized (INSTANCE) {
            switchingAccount = false;
            if (delayedLoginAction != null) {
                Logger.d(LOG_TAG, "Switch account finished!!! Now do login action");
                delayedLoginAction.run();
                delayedLoginAction = null;
            }
        }
    }

    /**
     * Updates the stored profile (creating one if none exists) with server and role fields before
     * entering the game, so EnterGameHelper reads the new values; a level of 12 is stored as the
     * string "12".
     */
    public void enterGame(Activity activity, String serverId, String serverName, String roleId, String roleName,
                          int roleLevel, EnterGameCallBack callBack) {
        bindActivity(activity);
        RoleInfo profile = SessionManager.getInstance().getProfile();
        if (profile == null) {
            profile = new RoleInfo();
        }
        profile.serverId = serverId;
        profile.serverName = serverName;
        profile.roleId = roleId;
        profile.roleName = roleName;
        profile.roleLevel = String.valueOf(roleLevel);

        SessionManager.getInstance().setProfile(profile);
        EnterGameHelper.enterGame(activity, callBack, false);
    }

    public void onEnterGameSuccess() {
        Logger.i(LOG_TAG, "onEnterGameSuccess");
        GameHeartManager.getInstance().start(AppContext.getContext());
    }

    /**
     * 更新角色等级信息
     *
     * @param roleName  角色名
     * @param roleLevel 角色等级
     * @param back      回调
     */
    public void updateRole(String roleName, int roleLevel, UpdateRoleCallBack back) {
        // Only name and level are replaced; server and role id keep whatever enterGame stored.
        // Unlike the other entry points, this one does not rebind the activity.
        RoleInfo profile = SessionManager.getInstance().getProfile();
        if (profile == null) {
            profile = new RoleInfo();
        }
        profile.roleName = roleName;
        profile.roleLevel = String.valueOf(roleLevel);

        SessionManager.getInstance().setProfile(profile);
        EnterGameHelper.updateRole(back);
        FireBaseHelper.logLevelUp(roleName, roleLevel);
        AnalyticsTracker.trackRoleLevel(AppContext.getContext(), roleLevel);
    }

    /**
     * Every registered handler is called with the result, whether or not it reports handling it,
     * and is then removed. Handlers registered later only see later results.
     */
    public void onActivityResult(Activity activity, Intent intent, int requestCode, int resultCode) {
        if (activityResultListeners != null) {
            Iterator<ActivityResultHandler> iterator = activityResultListeners.iterator();
            while (iterator.hasNext()) {
                ActivityResultHandler handler = iterator.next();
                boolean handled = handler.handleActivityResult(activity, intent, requestCode, resultCode);
                Logger.v(LOG_TAG, "onActivityResult", handled, handler.getClass().getName());
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                iterator.remove();
            }
            if (activityResultListeners.size() > 0) {
                activityResultListeners.clear();
            }
        }
    }

    /**
     * Actions are not removed after running, so the same action fires on every resume until a
     * dispose pass clears the list.
     */
    public void onResume() {
        if (resumeActions != null) {
            for (Runnable task : resumeActions) {
                Logger.v(LOG_TAG, "onResumeAction", task.getClass().getName());
                task.run();
            }
        }
    }

    /**
     * Same scheme as isDuplicateLogin with a 1500 ms window: accepted at t=5000, a call at 6000 is
     * a duplicate and one at 6500 is accepted.
     */
    private boolean isDuplicatePay() {
        long time = System.currentTimeMillis();
        boolean duplicate;
        if (lastPayTime == 0 || time < lastPayTime || time - lastPayTime >= 1500) {
            lastPayTime = time;
            duplicate = false;
        } else {
            duplicate = true;
        }
        return duplicate;
    }

    /**
     * The duplicate check runs before the callback is stored, so a rejected second tap does not
     * replace the first call's callback.
     */
    public void pay(Activity activity, PayInfo info, PayCallBack callBack) {
        bindActivity(activity);
        if (isDuplicatePay()) {
            return;
        }
        // Stored before dispatch so onPaySuccess or onPayFailed can take it later; taking it
        // removes it, so only the first result report reaches the caller.
        putCallback("Pay", callBack);
        // Pay type 5 goes to MycardPayManager, 4 to PayOrder.createOrder, and any other value to
        // PayManager.
        int channel = SessionManager.getInstance().getIntProperty(SessionManager.KEY_PAY_TYPE);
        if (channel == 5) {
            MycardPayManager.startPay(activity, info);
            return;
        }
        if (channel == 4) {
            PayOrder.createOrder(activity, info);
            return;
        }
        PayManager.getInstance().pay(activity, info);
    }

    public void setPayOrderId(String orderId) {
        payOrderId = orderId;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    /**
     * Passes the order id set through setPayOrderId to the caller, then clears it; on failure the
     * id is kept.
     */
    public void onPaySuccess() {
        PayCallBack callBack = takeCallback("Pay");
        if (callBack != null) {
            Logger.i(LOG_TAG, "onPaySuccess", payOrderId);
            ToastUtil.showSuccess(AppContext.getContext(), "ch_success");
            callBack.success(payOrderId);
            payOrderId = null;
        } else {
            Logger.e(LOG_TAG, "onPaySuccess callback null!!!");
        }
    }

    public void onPayFailed(String msg) {
        PayCallBack callBack = takeCallback("Pay");
        if (callBack != null) {
            ToastUtil.showError(AppContext.getContext(), msg);
            Logger.e(LOG_TAG, "onPayFailed:" + msg);
            callBack.failed(msg);
        } else {
            Logger.e(LOG_TAG, "onPayFailed callback null!!!");
        }
    }

    /**
     * Replaces any callback already stored under the key; the map is created lazily and set back
     * to null by onDestroy.
     */
    public void putCallback(String key, SdkCallBack callback) {
        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<>();
        }
        pendingCallbacks.put(key, callback);
    }

    /**
     * Returns and removes the callback; the cast is unchecked, so a wrong target type fails with
     * ClassCastException at the caller's assignment. Returns null for an unknown key or after
     * onDestroy.
     */
    public <T extends SdkCallBack> T takeCallback(String key) {
        T callback = null;
        if (pendingCallbacks != null && pendingCallbacks.containsKey(key)) {
            callback = (T) pendingCallbacks.get(key);
            pendingCallbacks.remove(key);
        }
        return callback;
    }

    /**
     * 记录当前的Activity
     */
    public void bindActivity(Activity activity) {
        // The stored reference is replaced when the old Activity was collected, is finishing, or
        // is a different instance; binding the same live Activity again keeps the reference.
        if (activityRef == null) {
            activityRef = new WeakReference<>(activity);
        } else {
            Activity ac = activityRef.get();
            if (ac == null || ac.isFinishing() || ac != activity) {
                activityRef.clear();
                activityRef = new WeakReference<>(activity);
            }
        }
    }

    /**
     * Returns null, and drops the reference, when the Activity was collected or is finishing.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            // 引用可能已被回收
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
            activityRef.clear();
        }
        return null;
    }

    /**
     * Resets both disposable lists (the result-handler and resume-action clears run twice, the
     * second a no-op), clears stored logs, then drops all keyed callbacks and the activity
     * reference. The login callback and init/login flags are left as they are.
     */
    public void onDestroy() {
        Logger.i(LOG_TAG, "onDestroy!!");
        disposeAll();
        disposeDestroyList();
        BuryHelper.clearLogs();
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
            pendingCallbacks = null;
        }
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public void addResumeAction(Runnable runnable) {
        if (resumeActions == null) {
            resumeActions = new ArrayList<>(5);
        }
        resumeActions.add(runnable);
    }

    public void clearResumeActions() {
        if (resumeActions != null && !resumeActions.isEmpty()) {
            Logger.d(LOG_TAG, "clearOnresumeAction");
            resumeActions.clear();
            resumeActions = null;
        }
    }

    public void addActivityResultListener(ActivityResultHandler callback) {
        if (activityResultListeners == null) {
            activityResultListeners = new ArrayList<>(5);
        }
        activityResultListeners.add(callback);
    }

    public void clearActivityResultListeners() {
        if (activityResultListeners != null && !activityResultListeners.isEmpty()) {
            Logger.d(LOG_TAG, "clearOnActivityResults");
            activityResultListeners.clear();
            activityResultListeners = null;
        }
    }

    /**
     * For objects that must outlive account switches and be reset only on destroy, such as the
     * singletons in this package that register from their constructors.
     */
    public void addDestroyDisposable(Resettable resettable) {
        ensureDestroyList();
        registerDisposable(resettable, destroyDisposables);
    }

    public void addDisposable(Resettable resettable) {
        ensureDisposeList();
        registerDisposable(resettable, disposables);
    }

    private void ensureDestroyList() {
        if (destroyDisposables == null) {
            destroyDisposables = new ArrayList<>(10);
        }
    }

    private void ensureDisposeList() {
        if (disposables == null) {
            disposables = new ArrayList<>(10);
        }
    }

    /**
     * Null is ignored; the add runs under the list's own lock, the same lock disposeList holds
     * while resetting.
     */
    private void registerDisposable(Resettable resettable, List<Resettable> disposables) {
        if (resettable == null) {
            return;
        }
        synchronized (disposables) {
            disposables.add(resettable);
            Logger.v(LOG_TAG, "addDispose_" + resettable.getClass().getSimpleName());
        }
    }

    private void disposeAll() {
        disposeList(disposables);
        clearActivityResultListeners();
        clearResumeActions();
    }

    private void disposeDestroyList() {
        disposeList(destroyDisposables);
        clearActivityResultListeners();
        clearResumeActions();
    }

    /**
     * Calls reset on each entry and then empties the list. If a reset throws, the exception is
     * logged, later entries are not reset and the list is not cleared.
     */
    private void disposeList(List<Resettable> targets) {
        if (targets != null) {
            synchronized (targets) {
                try {
                    for (Resettable resettable : targets) {
                        Logger.v(LOG_TAG, "dispose_" + resettable.getClass().getSimpleName());
                        resettable.reset();
                    }
                    targets.clear();
                } catch (Exception e) {
                    Logger.v(e);
                }
            }
        }
    }

    /**
     * killProcess ends the current process; System.exit runs afterwards only if the kill has not
     * yet taken effect.
     */
    public static void exitProcess() {
        Logger.i(LOG_TAG, "stopProgress!!");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
