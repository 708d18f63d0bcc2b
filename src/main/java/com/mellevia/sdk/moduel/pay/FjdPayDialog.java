/*
 * Shows a modal payment picker for a game purchase, creates an order on the server, opens its
 * payment page and then checks the order to report the result. The constructor builds the fixed
 * list of pay types, and show() must run before any click, since it creates the dialog and binds
 * the views and listeners. A tap on submit goes through getOrder, confirm and getSdkOrder to
 * payOrder. The web page's runnable then calls checkOrder, which may start delayCheck. trade_id,
 * payType and selecteditem are fields shared across these steps and the inner classes.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FjdPayDialog implements View.OnClickListener {
	private Activity activity;

	private AlertDialog dialog;

	private TextView tvMoney;

	private TextView tvUid;

	private Button sumbit;

	private ListView listView;

	private GameMoneyInfo info;

	private ImageView close;

	private boolean isLandscape;

	/**
	 * Set from the server order in payOrder and read later by checkOrder, so a check always refers
	 * to the most recent order made by this dialog.
	 */
	private String trade_id;

	private List<PayTypeInfo> payTypeInfoList;

	/**
	 * Index into payTypeInfoList, not a pay type code; it starts at 0, so the first entry (type 1)
	 * is chosen unless a row is tapped.
	 */
	private int selecteditem = 0;

	private int payType;

	public FjdPayDialog(Activity activity, GameMoneyInfo info) {
		this.activity = activity;
		this.info = info;
		paySort();
	}

	/**
	 * List position defines the row order, and the type codes 1 to 4 are what payOrder branches
	 * on. The payType < 3 test later labels types 1 and 2 "alipay" and types 3 and 4 "wechat".
	 */
	private void paySort() {
		payTypeInfoList = new ArrayList<>();

		PayTypeInfo alipay = new PayTypeInfo();
		alipay.type = 1;
		alipay.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_alipay");
		alipay.name = "支付宝";
		payTypeInfoList.add(alipay);

		PayTypeInfo alipayCode = new PayTypeInfo();
		alipayCode.type = 2;
		alipayCode.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_alipay_code");
		alipayCode.name = "支付宝扫码支付";
		payTypeInfoList.add(alipayCode);

		PayTypeInfo wechat = new PayTypeInfo();
		wechat.type = 3;
		wechat.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_wechart");
		wechat.name = "微信支付";
		payTypeInfoList.add(wechat);

		PayTypeInfo wechatCode = new PayTypeInfo();
		wechatCode.type = 4;
		wechatCode.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_wechart_code");
		wechatCode.name = "微信扫码支付";
		payTypeInfoList.add(wechatCode);
	}

	public void show() {
		dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity,"ch_base_style")).create();
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		View view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_pay_total"), null);
		// With cancel and outside taps disabled, the dialog can only close through the close
		// button, which reports a cancel, or be hidden by payOrder.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(view);

		initView(view);

		setOnClick();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	private void initView(View view) {
		close = ViewUtil.getView(view,getIdForViewUtil("ch_dialog_info_goback"));
		tvUid = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_uid"));
		tvMoney = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_amount"));
		sumbit = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_bound_btn_ok"));
		listView = ViewUtil.getView(view,getIdForViewUtil("fjd_pay_item"));

		listView.setAdapter(new TypeAdapter());

		// info.money is in hundredths, so a value of 1999 is shown as "19.99".
		setMoneyValue(String.format("%.2f",info.money/100.0));
		tvUid.setText("UID："+ SdkSession.getInstance().getCurrentUserId());
	}

	private void setOnClick() {
		sumbit.setOnClickListener(this);
		close.setOnClickListener(this);
	}


	private void setMoneyValue(String value) {
		tvMoney.setText(value);
	}

	private void getOrder() {
		// The chosen type is saved before the order request, so it is stored even if that request
		// fails.
		payType = payTypeInfoList.get(selecteditem).type;
		DataStorage.saveLastPayType(activity,payType);

		confirm();
	}

	@Override
	public void onClick(View v) {
		if (v == sumbit) {
			// Disabling the button first stops a second tap from starting a parallel order;
			// getSdkOrder enables it again on any failure.
			sumbit.setEnabled(false);
			// The order is requested only when ClickUtil.isOnceClick() returns true; a tap judged a
			// repeat, or a failed order, enables the button again.
			if (ClickUtil.isOnceClick()) {
				getOrder();
			} else {
				sumbit.setEnabled(true);
			}
		} else if (v == close) {
			dismiss();
			// The cancel result is reported after the dialog closes, with a false success flag.
			PayCtrl.payResultCallBack("支付取消", false);
		}
	}

	private void confirm() {
		getSdkOrder(payType,info);
	}



	private void getSdkOrder(final int type, GameMoneyInfo info) {
		// This local LoadingDialog shadows the field dialog, and both callbacks dismiss it before
		// doing anything else.
		final LoadingDialog dialog = new LoadingDialog(activity,"正在生成订单号");
		dialog.show();
		PayRequestApi.getOrder(type,info, new IRequestListener<OrderInfo>() {
			@Override
			public void success(OrderInfo result) {
				dialog.dismiss();
				// An order counts only if it has a non-empty sdkOrder. A null result or an empty
				// id shows a toast and enables the button again without starting payment.
				if (result != null && !TextUtils.isEmpty(result.sdkOrder)) {
					payOrder(type, result);
				} else {
					CWToast.show(activity, "支付失败：获取结果错误");
					sumbit.setEnabled(true);
				}
			}

			@Override
			public void failed(int code, String errorMsg) {
				dialog.dismiss();
				CWToast.show(activity, errorMsg);
				sumbit.setEnabled(true);
			}
		});
	}

	/**
	 * Returns true when any installed activity can handle the given URI scheme, judged by whether
	 * resolveActivity finds a component.
	 */
	public boolean isAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}


	/**
	 * Scans every installed package for an exact package-name match and returns false when the
	 * list is null or has no match.
	 */
	private boolean isWxInstalled(Context context) {
		List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
		if (packageInfo != null) {
			for (int i = 0; i < packageInfo.size(); i++) {
				if (packageInfo.get(i).packageName.equals("com.tencent.mm"))
					return true;
			}
		}
		return false;
	}

	private void payOrder(int type, final OrderInfo result) {
		// The order id is kept both in the field and in DataStorage. checkOrder compares the
		// stored copy with the field to report a purchase only once.
		trade_id = result.sdkOrder;

		DataStorage.saveOrderId(activity,trade_id);

		// Each branch opens result.payUrl with a runnable that calls checkOrder; type 2 alone uses
		// the alipay-code web variant. The pay dialog is hidden rather than dismissed, so its
		// views and the disabled submit button stay as they are.
		if (type == 1) {
			ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
				@Override
				public void run() {
					checkOrder();
				}
			});
			dialog.hide();
		} else if (type == 3) {
			ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
				@Override
				public void run() {
					checkOrder();
				}
			});
			dialog.hide();
		} else if (type == 2) {/////////////ali扫码支付
			ProxyWebActivity.openWebViewIsAlipayCode(activity, result.payUrl,new Runnable() {
				@Override
				public void run() {
					checkOrder();
				}
			});
			dialog.hide();
		} else {////////////wechat扫码支付和其他支付
			ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
				@Override
				public void run() {
					checkOrder();
				}
			});
			dialog.hide();
		}
	}

	// Checks the order status again after three minutes on a background thread
	private void delayCheck(final String tradeid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtil.debugLog("startSleep");
					Thread.sleep(3*60*1000);
					LogUtil.debugLog("endSleep");
				}catch (Exception e){
					e.printStackTrace();
				}
				// A paid order here only sends the purchase reports; no success callback is made,
				// because checkOrder already reported the failure. A failed request reports a
				// failure again.
				PayRequestApi.checkOrder(tradeid, new IRequestListener<OrderInfo>() {
					@Override
					public void success(OrderInfo data) {
						if (data.payStatus == 1) {
							if (data.amount_notify > 0 && ((SdkSession.getInstance().getChannelInfo().getChannelID()& 0x10 ) == 0x10)){
								// The reported amount is amount_notify in whole units with a floor
								// of 1. For example, 50 becomes 1 and 1999 becomes 19 by integer
								// division.
								GameReportHelper.onEventPurchase(null, null, null, 1, payType < 3 ? "alipay" : "wechat", null, true, data.amount_notify < 100 ? 1 :data.amount_notify / 100);
								LogUtil.debugLog("upload success");
							}
							if(FjdSdk.isDoyinDeep(activity)){
								Log.d("douyindeep","支付");
								IDataLinkService methodService = GBCommonSDK.getService(IDataLinkService.class);
								methodService.onPay(
										SdkSession.getInstance().getCurrentUserId(),
										info.roleId,
										tradeid,
										data.amount_notify,
										info.productId,
										info.productName,
										info.productName
								);
							}
						}
					}
					@Override
					public void failed(int code, String error) {
						PayCtrl.payResultCallBack(error,false);
					}
				});
			}
		}).start();
	}

	/**
	 * The 500 ms pause runs on whatever thread invokes the runnable and happens before the status
	 * query.
	 */
	private void checkOrder() {
		try {
			Thread.sleep(500);
		}catch (Exception e){
			e.printStackTrace();
		}
		PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
			@Override
			public void success(OrderInfo data) {
				// Any status other than 1 is reported as a failure that carries the status number.
				// If a positive amount was notified and bit 0x10 of the channel ID is set,
				// delayCheck queries the same order again later.
				if (data.payStatus != 1) {
					PayCtrl.payResultCallBack("payStatuc=" + data.payStatus,false);

					if (data.amount_notify > 0 && ((SdkSession.getInstance().getChannelInfo().getChannelID()& 0x10 ) == 0x10)){
						delayCheck(trade_id);
					}
				} else {
					// Bit 0x20 of the channel ID sends a GDTAction purchase event whose value is
					// info.money truncated to int. A JSON error is only printed and does not stop
					// the payment result.
					if((SdkSession.getInstance().getChannelInfo().getChannelID()&0x20) == 0x20){
						try {
							JSONObject object = new JSONObject();
							object.put("value", (int) info.money);
							object.put("channel", "yyb");
							GDTAction.logAction("PURCHASE", object);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(FjdSdk.isDoyinDeep(activity)){
						Log.d("douyindeep","支付");
						IDataLinkService methodService = GBCommonSDK.getService(IDataLinkService.class);
						methodService.onPay(
								SdkSession.getInstance().getCurrentUserId(),
								info.roleId,
								trade_id,
								data.amount_notify,
								info.productId,
								info.productName,
								info.productName
						);
					}
					// The report is sent only while the stored order id equals trade_id. Clearing
					// the stored id afterwards means a second check of the same order logs "upload
					// already" instead of reporting twice.
					if (data.amount_notify > 0 && ((SdkSession.getInstance().getChannelInfo().getChannelID()& 0x10 ) == 0x10)){
						String orderid = DataStorage.readOrderid(activity);
						if(!TextUtils.isEmpty(orderid)&&orderid.equals(trade_id)) {
							GameReportHelper.onEventPurchase(null, null, null, 1, payType < 3 ? "alipay" : "wechat", null, true,  data.amount_notify < 100 ? 1 :data.amount_notify / 100);
							LogUtil.debugLog("upload success");
							DataStorage.saveOrderId(activity,"");
						}else{
							LogUtil.debugLog("upload already");
						}
					}
					// On success the caller receives the trade id in place of a message.
					PayCtrl.payResultCallBack(trade_id,true);
				}
			}

			@Override
			public void failed(int code, String error) {
				PayCtrl.payResultCallBack(error,false);
			}
		});
	}

	/**
	 * Resolves a view id by its resource name through the activity, so the layouts need no
	 * generated R constants.
	 */
	private int getIdForViewUtil(String resName) {
		return ViewUtil.getIdRs(activity,resName);
	}

	private class PayTypeInfo {
		int type;
		int iconRes;
		String name;
	}

	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return payTypeInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return payTypeInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the ViewHolder kept in the view tag. The check icon is chosen by
		 * comparing position with selecteditem, so redrawing the list moves the mark.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity,"cw_dialog_pay_item"), null);
				viewHolder.icon = ViewUtil.getView(convertView,getIdForViewUtil("fjd_dialog_pay_icon"));
				viewHolder.selection = ViewUtil.getView(convertView,getIdForViewUtil("fjd_dialog_pay_check"));
				viewHolder.name = ViewUtil.getView(convertView,getIdForViewUtil("fjd_dialog_pay_name"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PayTypeInfo info = payTypeInfoList.get(position);
			if (selecteditem == position) {
				viewHolder.selection.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_pay_checkbox_check"));
			} else {
				viewHolder.selection.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_pay_checkbox_uncheck"));
			}
			viewHolder.icon.setImageResource(info.iconRes);
			viewHolder.name.setText(info.name);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.debugLog("..setOnClickListener." + position);
					// A tap only changes which entry getOrder reads. notifyDataSetChanged redraws
					// every visible row so that only one row shows as checked.
					selecteditem = position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			ImageView selection;
			TextView name;
		}
	}
}
