/*
 * Shows one list row per BindItem and runs the bind or unbind flow for the row the user taps.
 * getView fills an icon, a title, an optional description and a status label from the item's type,
 * title and bound flag. A tap either swaps the dialogs for an email dialog, asks to confirm an
 * unbind, or starts a provider sign-in. Each provider flow signs in through its login helper. Its
 * bindX method then posts the returned identifiers to a passport path, stores bind_username and
 * the bound type in SessionManager, and closes the shared LoadingDialog2 with a toast.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.res.DrawableRes;
import com.weldeno.res.IdRes;
import com.weldeno.res.LayoutRes;
import com.weldeno.res.ResStringUtil;
import com.weldeno.utils.SafeClickListener;
import com.weldeno.moduel.login.AccountLoginListener;
import com.weldeno.moduel.login.FacebookLogin;
import com.weldeno.moduel.login.GoogleLogin;
import com.weldeno.moduel.login.GoogleLoginListener;
import com.weldeno.moduel.login.LineLoginHelper;
import com.weldeno.moduel.login.LoginListener;
import com.weldeno.moduel.login.VkLogin;
import com.weldeno.moduel.login.VkLoginListener;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.internal.SessionManager;
import com.weldeno.ui.widget.ConfirmDialog;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

import org.json.JSONObject;

import java.util.List;

public class BindListAdapter extends BaseAdapter {

    /**
     * Backing list, used as passed in; getCount and getItemAt treat null as an empty list.
     */
    private List<BindItem> items;
    Activity activity;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The BindDialog is kept so a tap can close it and its parent through dismissAll before
     * another dialog or sign-in starts.
     */
    public BindListAdapter(Activity activity, BindDialog dialog, List<BindItem> items) {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so the ListView shows nothing.
        return items == null ? 0 : items.size();
    }

    public BindItem getItemAt(int position) {
        // Returns null only when the list is null; with a list, a position outside 0..size-1 makes
        // List.get throw.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    BindDialog dialog;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A fresh row is inflated and its child views are cached in an ItemHolder stored as the
        // tag. A recycled row reuses that holder, so findViewById runs once per row view.
        if(convertView == null) {
            holder = new ItemHolder(this);
            int layoutId = LayoutRes.get("ch_dialog_bound_mgr_list_item");
            // With a null root, the layout's top-level layout_ attributes are not applied by the
            // inflater.
            convertView = LayoutInflater.from(activity).inflate(layoutId,null);
            holder.icon = convertView .findViewById(IdRes.get("icon"));
            holder.title = convertView .findViewById(IdRes.get("title"));
            holder.des = convertView .findViewById(IdRes.get("des"));
            holder.bound = convertView .findViewById(IdRes.get("bound"));
            convertView .setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // item is final so the click listener below can capture it; it must be non-null, since
        // item.type is read right away.
        final BindItem item = getItemAt(position);

        // Only the five BindType values set the icon and title, and each check is independent of
        // the others.
        if(item.type == BindType.EMAIL) {
            holder.icon.setBackgroundResource(DrawableRes.get("ch_login_email"));
            holder.title.setText("Email");
        }

        if(item.type == BindType.GOOGLE) {
            holder.icon.setBackgroundResource(DrawableRes.get("ch_login_google"));
            holder.title.setText("Google");
        }

        if(item.type == BindType.FACEBOOK) {
            holder.icon.setBackgroundResource(DrawableRes.get("ch_login_fb"));
            holder.title.setText("Facebook");
        }

        if(item.type == BindType.VK) {
            holder.icon.setBackgroundResource(DrawableRes.get("ch_login_vk"));
            holder.title.setText("VK");
        }

        if(item.type == BindType.LINE) {
            holder.icon.setBackgroundResource(DrawableRes.get("ch_login_line"));
            holder.title.setText("LINE");
        }

        // TextUtils.isEmpty is true for null or an empty string, so an item without a title hides
        // the description with GONE, which frees its space.
        if(TextUtils.isEmpty(item.title)) {
            holder.des.setVisibility(View.GONE);
        } else {
            holder.des.setVisibility(View.VISIBLE);
            holder.des.setText(item.title);
        }
        // Unbound rows show ch_no_bound, a bound email row shows ch_has_bound, and any other bound
        // type shows ch_unbing. This matches the tap action below, which offers unbind only for
        // those rows.
        if(item.bound) {
            if (item.type == BindType.EMAIL) {
                holder.bound.setText(ResStringUtil.get("ch_has_bound"));
            } else {
                holder.bound.setText(ResStringUtil.get("ch_unbing"));
            }
        } else {
            holder.bound.setText(ResStringUtil.get("ch_no_bound"));
        }
        // A new listener is set on each getView call, so a recycled row always acts on the item it
        // now shows.
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Email rows close both dialogs first, then open ChangeEmailDialog when bound or
                // BindEmailDialog when not; email is never unbound from this list.
                if(item.type == BindType.EMAIL) {
                    dialog.dismissAll();
                    if(item.bound) {
                        new ChangeEmailDialog(activity).show();
                    } else {
                        new BindEmailDialog(activity).show();
                    }
                } else{
                    // A bound provider row keeps the dialogs open until the unbind is confirmed;
                    // an unbound one closes them and starts that provider's sign-in.
                    if(item.bound) {
                        unbind(item.type);
                    } else {
                        dialog.dismissAll();
                        if (item.type == BindType.GOOGLE) {
                            startGoogleBind();
                        }
                        if (item.type == BindType.FACEBOOK) {
                            startFacebookBind();
                        }
                        if (item.type == BindType.VK) {
                            startVkBind();
                        }
                        if (item.type == BindType.LINE) {
                            startLineBind();
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Shows the loading dialog before sign-in. On success it stays up through bindGoogleId, whose
     * response callbacks close it, while a sign-in error closes it here.
     */
    final void startGoogleBind() {
        LoadingDialog2.show(activity);
        new GoogleLogin(activity, new GoogleLoginListener() {
            @Override
            public void onLoginSuccess(String token, String google_id, String email, String googleDisplayName) {
                bindGoogleId(token, google_id, email, googleDisplayName);
            }
            @Override
            public void onLoginError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        }).startSignIn();
    }

    /**
     * Sends all four Google sign-in values to bind/bindGoogleid, along with whatever putTokenInfo
     * adds to the request.
     */
    final void bindGoogleId(String token, String google_id, String email, String googleDisplayName) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindGoogleid");
        params.putTokenInfo();
        params.putParam("google_token", token);
        params.putParam("google_id", google_id);
        params.putParam("google_email", email);
        params.putParam("google_display_name", googleDisplayName);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                LoadingDialog2.dismiss();
                // optString yields an empty string when bind_username is absent, so the stored
                // name is never null.
                String bindUsername = jo.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUsername);
                // Any non-zero state keeps BoundHintDialog from showing again.
                SessionManager.getInstance().putProperty("bound_state", BindType.GOOGLE);

                ToastUtil.showToast(activity, "ch_success");
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        });
    }

    /**
     * No loading dialog is shown here before sign-in, unlike the Google and Facebook flows; cancel
     * and error still call LoadingDialog2.dismiss.
     */
    final void startLineBind() {
        new LineLoginHelper(activity, new AccountLoginListener() {
            @Override
            public void onLoginCancel() {
                LoadingDialog2.dismiss();
                ToastUtil.showToast(activity,"ch_cancel");
            }
            @Override
            public void onLoginSuccess(String accesstoken, String lineId, String displayName) {
                // The helper reports the token first, while bindLineId takes the LINE id first, so
                // the two are swapped here.
                bindLineId(lineId, accesstoken, displayName);
            }
            @Override
            public void onLoginError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        }).startLogin();
    }

    /**
     * Posts to bind/bindLineid; on success bound_state becomes 6 (BindType.LINE), which also stops
     * BoundHintDialog.showIfNeeded from showing.
     */
    final void bindLineId(String lineId, String accesstoken, String displayName) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindLineid");
        params.putTokenInfo();
        params.putParam("lineid", lineId);
        params.putParam("access_token", accesstoken);
        params.putParam("display_name", displayName);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                LoadingDialog2.dismiss();
                String bindUsername = jo.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUsername);
                SessionManager.getInstance().putProperty("bound_state", BindType.LINE);

                ToastUtil.showToast(activity, "ch_success");
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        });
    }

    final void startVkBind() {
        new VkLogin(activity, new VkLoginListener() {
            @Override
            public void onLoginCancel() {
                LoadingDialog2.dismiss();
                ToastUtil.showToast(activity,"ch_cancel");
            }
            @Override
            public void onTokenReceived(String accessToken, String userId) {
                // VK reports the token before the user id; bindVkId takes the id first.
                bindVkId(userId, accessToken);
            }
            @Override
            public void onLoginError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        }).startLogin();
    }

    /**
     * Posts the VK id as vkid plus the access token; success stores bound_state 5 (BindType.VK)
     * and the server's bind_username.
     */
    final void bindVkId(String userId, String accesstoken) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindVkid");
        params.putTokenInfo();
        params.putParam("vkid", userId);
        params.putParam("access_token",accesstoken);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                LoadingDialog2.dismiss();
                String bindUsername = jo.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUsername);
                SessionManager.getInstance().putProperty("bound_state", BindType.VK);

                ToastUtil.showToast(activity, "ch_success");
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        });
    }

    /**
     * Shows the loading dialog before the Facebook login; success passes the id and token to
     * bindFacebookId, which closes the loading dialog when the server answers.
     */
    final void startFacebookBind() {
        LoadingDialog2.show(activity);
        new FacebookLogin(activity, new LoginListener() {
            @Override
            public void onLoginSuccess(String facebook_id, String access_token) {
                bindFacebookId(facebook_id, access_token);
            }
            @Override
            public void onLoginCancel() {
                LoadingDialog2.dismiss();
                ToastUtil.showToast(activity,"ch_cancel");
            }
            @Override
            public void onLoginError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        }).startLogin();
    }

    /**
     * Success stores bound_state 3 (BindType.FACEBOOK) and bind_username. Errors only close the
     * loading dialog and show the message, leaving the session state as it was.
     */
    final void bindFacebookId(String facebook_id, String access_token) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindFacebookid");
        params.putTokenInfo();
        params.putParam("facebookid", facebook_id);
        params.putParam("access_token", access_token);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo) {
                LoadingDialog2.dismiss();
                String bindUsername = jo.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUsername);
                SessionManager.getInstance().putProperty("bound_state", BindType.FACEBOOK);

                ToastUtil.showToast(activity, "ch_success");
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.dismiss();
                ToastUtil.showError(activity, errorMsg);
            }
        });
    }

    /**
     * Asks for confirmation before any request is sent; type is final so the nested listeners can
     * send it as the unbind type.
     */
    final void unbind(final int type) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.show();
        confirmDialog.setMessage(activity.getString(ResStringUtil.get("ch_unbind_tip")));
        // Cancel only closes the confirm dialog; the bind dialogs stay open.
        confirmDialog.setNegativeButton(activity.getString(ResStringUtil.get("ch_cancel")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(activity.getString(ResStringUtil.get("ch_ok")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On OK the confirm dialog and both bind dialogs close before the request, so only
                // the loading dialog remains while it runs.
                confirmDialog.dismiss();

                dialog.dismissAll();

                LoadingDialog2.show(activity);

                RequestParams params = new RequestParams();
                params.setPassportPath("bind/unBind");
                params.putTokenInfo();
                // type is the row's BindType value, e.g. 2 for a bound Google row.
                params.putParam("type", type);
                HttpClient.postJson(params, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jo) {
                        LoadingDialog2.dismiss();

                        ToastUtil.showToast(activity, "ch_success");
                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LoadingDialog2.dismiss();
                        ToastUtil.showError(activity, errorMsg);
                    }
                });
            }
        });
    }
}
