package com.weldeno.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Base for SDK activities, whose layouts and views are looked up by name.
 */
public class BaseActivity extends Activity {

    public int getLayoutId(String layoutName) {
        return getResources().getIdentifier(layoutName, "layout", getPackageName());
    }

    public <T extends View> T findViewByName(String idName) {
        return findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
    }
}
