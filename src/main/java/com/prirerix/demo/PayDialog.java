/*
 * Dialog showing a product name, amount, order id and product id in editable fields, which starts
 * payment with whatever the fields hold when Buy is pressed. The six-argument constructor supplies
 * the theme and the initial values. The one-argument form leaves them unset, so the amount field
 * shows 0 and the text fields show empty. The payment callback only logs what the SDK reports.
 */
package com.prirerix.demo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.warac.ggru.R;
import com.xiaoao.pay.util.PubUtils;
import com.xiaoaosdk.comm.XLog;
import com.xiaoaosdk.comm.XoCallBack;
import com.xiaoaosdk.comm.XoSdk;

public class PayDialog extends Dialog {

	public EditText text_pname, text_rmb, text_orderid, text_productid;
	private Button btn_buy;
	Activity context;
	String pname;
	int amt;
	String order_id;
	String productid;

	public PayDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public PayDialog(Activity context, int style, String pname, int amt, String order_id, String productid) {
		super(context, style);
		this.context = context;
		this.pname = pname;
		this.amt = amt;
		this.order_id = order_id;
		this.productid = productid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		text_pname = findViewById(R.id.text_pname);
		text_pname.setText(pname);

		text_rmb = findViewById(R.id.text_rmb);
		text_rmb.setText(amt + "");
		text_orderid = findViewById(R.id.text_orderid);
		text_orderid.setText(order_id);

		text_productid = findViewById(R.id.text_productid);
		text_productid.setText(productid);

		btn_buy = findViewById(R.id.btn_buy);
		Window dialogWindow = this.getWindow();

		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前参数值
		// Width is 80% of the default display, truncated to an int: a 1080-pixel-wide screen gives
		// 864. Height keeps the window's existing setting.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The amount is read from the field text, so an edit in the dialog replaces the
				// constructor's amt. The other fields are read back the same way.
				int price = PubUtils.parseInt(text_rmb.getText().toString());
				XoSdk.getInstance(context).reuqrstPaytype(context, price,

						text_pname.getText().toString(),
						text_orderid.getText().toString(),
						text_productid.getText().toString(),
						new XoCallBack() {
							@Override
							public void payResult(int payNumber, int resultCode, String memo, String orderId,
									String payType) {
								XLog.v("支付结果==" + payNumber + "-" + resultCode + "--" + memo + "--" + orderId + "---"
										+ payType + "-" + text_productid.getText().toString());
							}
						});

			}
		});

		// Lets the back key dismiss the dialog.
		setCancelable(true);
	}
}
