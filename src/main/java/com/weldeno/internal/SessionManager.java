/*
 * Holds in-memory state for the logged-in session as a lazily created singleton: the account list,
 * user id and name, role profile and a loosely typed property map keyed by the KEY_ constants.
 * saveLoginResult fills these from a login response, and other code reads them through typed
 * getters that return 0 or false for a missing key. The constructor registers each new instance
 * with LifeCycleManager. reset clears the singleton, so the next getInstance builds a fresh, empty
 * session.
 */
package com.weldeno.internal;

import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager implements Resettable {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_REFRESH_TIME = "token_refresh_time";
    public static final String KEY_BOUND_STATE = "bound_state";
    public static final String KEY_BOUND_EMAIL = "bound_email";
    public static final String KEY_REGISTER = "register";
    public static final String KEY_PAY_TYPE = "pay_type";
    public static final String KEY_PAY_PRODUCT_ID = "pay_product_id";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_ONESTORE_KEY = "onestore_key";
    public static final String KEY_BOUND_USER_NAME = "bound_user_name";
    public static final String KEY_PLATFORM_USER_ID = "platform_user_id";
    private static SessionManager instance;
    private List<SourceEntry> accounts;
    private String userId;
    private String userName;
    private RoleInfo profile;
    private Map<String, Object> properties;

    private SessionManager() {
        // Each new instance registers itself, so a session built after a reset is registered
        // again.
        LifeCycleManager.getInstance().addDisposable(this);
    }

    public static SessionManager getInstance() {
        // Checked a second time inside the lock so two threads racing past the first check create
        // only one instance.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void reset() {
        synchronized (SessionManager.class) {
            // Only the static reference is dropped; code still holding the old object keeps seeing
            // its data.
            instance = null;
        }
    }

    public List<SourceEntry> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<SourceEntry> accounts) {
        this.accounts = accounts;
    }

    public boolean hasAccounts() {
        return accounts != null && !accounts.isEmpty();
    }

    public SourceEntry getCurrentAccount() {
        // The first entry counts as the current account; null when the list is null or empty.
        return hasAccounts() ? accounts.get(0) : null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProfile(RoleInfo profile) {
        this.profile = profile;
    }

    public RoleInfo getProfile() {
        return this.profile;
    }

    public void putProperty(String key, Object value) {
        // The map is created on the first put; the getters treat a null map as every key missing.
        if (this.properties == null) {
            this.properties = new HashMap<>();
        }
        this.properties.put(key, value);
    }

    public <T> T getProperty(String key) {
        // Unchecked cast: a stored value of another type fails with ClassCastException where the
        // caller assigns it.
        return this.properties != null ? (T) this.properties.get(key) : null;
    }

    public int getIntProperty(String key) {
        // A missing key gives 0; a present value must be an Integer, since this cast has no catch.
        return this.properties != null && this.properties.containsKey(key) ? (int) getProperty(key) : 0;
    }

    public long getLongProperty(String key) {
        long result = 0;
        if (this.properties != null && this.properties.containsKey(key)) {
            try {
                // Parsing the text form accepts Integer, Long or numeric String values, so Integer
                // 7 gives 7 and "42" gives 42; anything else is logged and gives 0.
                result = Long.parseLong(String.valueOf(this.properties.get(key)));
            } catch (Exception e) {
                Logger.logException(e, "getLongProperty");
            }
        }
        return result;
    }

    public boolean getBooleanProperty(String key) {
        boolean result = false;
        if (this.properties != null && this.properties.containsKey(key)) {
            try {
                // The value must be a Boolean; any other type, or null, is caught and logged, and
                // false is returned.
                result = (boolean) this.properties.get(key);
            } catch (Exception e) {
                Logger.logException(e, "getBooleanProperty");
            }
        }
        return result;
    }

    public void saveLoginResult(UserInfo result) {
        setUserId(result.userId);
        setUserName(result.username);
        // Refresh time is the save moment, in milliseconds from this device's clock.
        putProperty(KEY_TOKEN_REFRESH_TIME, System.currentTimeMillis());
        putProperty(KEY_TOKEN, result.token);
        putProperty(KEY_BOUND_STATE, result.bindType);
        putProperty(KEY_BOUND_EMAIL, result.bindEmail);
        // isNew is stored as the register flag and status as the login type, both read by
        // FireBaseHelper.checkLogin.
        putProperty(KEY_REGISTER, result.isNew);
        putProperty(KEY_PAY_TYPE, result.payType);
        putProperty(KEY_PAY_PRODUCT_ID, result.goodsList);
        putProperty(KEY_LOGIN_TYPE, result.status);
        putProperty(KEY_ONESTORE_KEY, result.okey);
        putProperty(KEY_BOUND_USER_NAME, result.bindUsername);
        putProperty(KEY_PLATFORM_USER_ID, result.platformUserId);
    }

}
