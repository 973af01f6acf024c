/*
 * Stand-in for the MyCard payment SDK's Application base class (tw.com.mycard.sdk.libs.PSDKApplication),
 * which com.weldeno.api.CHApp extends. The SDK is not rebuilt here; this is a plain Application.
 */
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
