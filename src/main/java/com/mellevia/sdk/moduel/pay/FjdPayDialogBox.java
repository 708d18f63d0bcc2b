/*
 * Shows a modal payment dialog where the user picks one of four pay methods, creates a server
 * order, opens its pay URL in a web page, then checks and reports the result. show() must run
 * before any tap, because it builds the AlertDialog and the views that onClick and the order
 * callbacks use. A pay tap flows through onClick, getOrder, confirm, getSdkOrder and payOrder.
 * When the web page runs its callback, checkOrder queries the order and sends the outcome through
 * PayCtrl.payResultCallBack. On success it sends purchase events to analytics SDKs chosen by
 * channel ID bits, and the order id kept in DataStorage stops checkOrder from sending the bit-0x10
 * purchase event twice for one order.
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

public class FjdPayDialogBox implements View.OnClickListener {

    /**
     * Host activity, used for resources, toasts, the dialogs, local storage and the pay web page.
     */
    private Activity activity;

    private AlertDialog dialog;
    private TextView tvUid;
    private TextView tvMoney;
    private ListView listView;
    private Button sumbit;
    private ImageView close;
    /**
     * Product and amount of the purchase; initView divides money by 100 for display, and the
     * reports read roleId, productId and productName from it.
     */
    private GameMoneyInfo info;
    /**
     * Type code 1 to 4 of the chosen option, set in getOrder; the purchase events map 1 and 2 to
     * "alipay" and 3 and 4 to "wechat".
     */
    private int payType;
    private boolean isLandscape;
    /**
     * Server order id of the current payment, set in payOrder and read by checkOrder; it is null
     * until an order has been created.
     */
    private String trade_id;

    /**
     * Filled by paySort in the constructor, so the adapter already has rows when show() runs.
     */
    private List<PayTypeInfo> payTypeInfoList;

    public FjdPayDialogBox(Activity activity, GameMoneyInfo info) {
        this.activity = activity;
        this.info = info;
        paySort();
    }

    private void checkOrder() {
        // The 500 ms sleep blocks whichever thread runs the web page's callback before the query
        // is sent.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
            @Override
            public void failed(int resultCode, String result) {
                PayCtrl.payResultCallBack(result, false);
            }

            @Override
            public void success(OrderInfo data) {
                // Any status other than 1 counts as unpaid, and the failure goes out at once. When
                // the server gives a positive amount_notify and the channel ID has bit 0x10 set,
                // delayCheck queries the order again later, so a late payment can still be
                // reported to analytics.
                if (data.payStatus != 1) {
                    PayCtrl.payResultCallBack("payStatuc=" + data.payStatus, false);
                    if (data.amount_notify > 0 && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x10) == 16) {
                        delayCheck(trade_id);
                    }
                } else {
                    // Bit 0x20 of the channel ID turns on the GDTAction purchase event; a JSON or
                    // logging error is only printed and does not stop the later reports or the
                    // result callback.
                    if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 32) {
                        try {
                            JSONObject object = new JSONObject();
                            // info.money is cast to int, so any fraction is dropped.
                            object.put("value", (int) info.money);
                            object.put("channel", "yyb");
                            GDTAction.logAction("PURCHASE", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 支付成功上报
                    if (FjdSdk.isDoyinDeep(activity)) {
                        Log.d("douyindeep", "支付");
                        ((IDataLinkService) GBCommonSDK.getService(IDataLinkService.class))
                                .onPay(SdkSession.getInstance().getCurrentUserId(),
                                        info.roleId,
                                        trade_id,
                                        data.amount_notify,
                                        info.productId,
                                        info.productName,
                                        info.productName);
                    }

                    // The stored id was saved by payOrder. Clearing it after the event means a
                    // second check of the same order finds no match and only logs "upload
                    // already".
                    if (data.amount_notify > 0 && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x10) == 16) {
                        String readId = DataStorage.readOrderid(activity);
                        if (!TextUtils.isEmpty(readId) && readId.equals(trade_id)) {
                            // The amount is divided by 100 as an int, which drops the remainder:
                            // an amount_notify of 650 is reported as 6, one below 100 as 1.
                            GameReportHelper.onEventPurchase(null, null, null, 1, payType < 3 ? "alipay" : "wechat", null, true, data.amount_notify < 100 ? 1 : data.amount_notify / 100);
                            LogUtil.debugLog("upload success");
                            DataStorage.saveOrderId(activity, "");
                        } else {
                            LogUtil.debugLog("upload already");
                        }
                    }

                    // On success the result message is the order id, while the failure results
                    // carry text.
                    PayCtrl.payResultCallBack(trade_id, true);
                }
            }
        });
    }

    private void confirm() {
        // Passes the payType field that getOrder has just set.
        getSdkOrder(payType, info);

    }

    /**
     * Waits 180000 ms, which is 3 minutes, on its own thread, then queries the order again. If it
     * is paid, the purchase is reported without the stored-id check used in checkOrder. If it is
     * still unpaid or the query fails, nothing is sent, since checkOrder already sent the
     * failure result.
     */
    private void delayCheck(final String tradeid) {
        // A new thread is used so the three-minute sleep does not block the thread that called
        // checkOrder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.debugLog("startSleep");
                    Thread.sleep(180000);
                    LogUtil.debugLog("endSleep");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PayRequestApi.checkOrder(tradeid, new IRequestListener<OrderInfo>() {
                    @Override
                    public void failed(int resultCode, String result) {
                    }

                    @Override
                    public void success(OrderInfo data) {
                        if (data.payStatus == 1) {
                            if (data.amount_notify > 0 && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x10) == 16) {
                                GameReportHelper.onEventPurchase(null, null, null, 1, payType < 3 ? "alipay" : "wechat", null, true, data.amount_notify < 100 ? 1 : data.amount_notify / 100);
                                LogUtil.debugLog("upload success");
                            }

                            // 支付成功上报
                            if (FjdSdk.isDoyinDeep(activity)) {
                                Log.d("douyindeep", "支付");
                                ((IDataLinkService) GBCommonSDK.getService(IDataLinkService.class))
                                        .onPay(SdkSession.getInstance().getCurrentUserId(),
                                                info.roleId,
                                                tradeid,
                                                data.amount_notify,
                                                info.productId,
                                                info.productName,
                                                info.productName);
                            }
                        }
                    }
                });

            }
        }).start();

    }

    private int getIdForViewUtil(String idName) {
        return ViewUtil.getIdRs(activity, idName);
    }

    private void getOrder() {
        // selecteditem is a row index; for example, row 2 gives type 3. The type is saved as the
        // last pay type before the order request.
        int type = payTypeInfoList.get(selecteditem).type;
        payType = type;
        DataStorage.saveLastPayType(activity, type);
        confirm();

    }

    /**
     * The loading dialog is dismissed on both paths. An order is used only if it has a non-empty
     * sdkOrder. Otherwise the user gets a toast, the pay button is enabled again and no PayCtrl
     * result is sent.
     */
    private void getSdkOrder(final int type, GameMoneyInfo info) {
        // This local loading dialog shadows the AlertDialog field, so only the loading dialog is
        // dismissed in these callbacks.
        final LoadingDialog dialog = new LoadingDialog(activity, "正在生成订单号");
        dialog.show();
        PayRequestApi.getOrder(type, info, new IRequestListener<OrderInfo>() {
            @Override
            public void failed(int resultCode, String result) {
                dialog.dismiss();
                CWToast.show(activity, result);
                sumbit.setEnabled(true);
            }

            @Override
            public void success(OrderInfo data) {
                dialog.dismiss();
                if (data != null && !TextUtils.isEmpty(data.sdkOrder)) {
                    payOrder(type, data);
                } else {
                    CWToast.show(activity, "支付失败：获取结果错误");
                    sumbit.setEnabled(true);
                }
            }
        });
    }

    private void initView(View view) {
        close = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_info_goback"));
        tvUid = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_uid"));
        tvMoney = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_amount"));
        sumbit = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_bound_btn_ok"));
        listView = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_item"));
        listView.setAdapter(new TypeAdapter());
        // Shows money in units of 100 with two decimals, formatted in the default locale; for
        // example, 650 becomes "6.50".
        String value = String.format("%.2f", info.money / 100.0);
        setMoneyValue(value);
        tvUid.setText("UID：" + SdkSession.getInstance().getCurrentUserId());
    }

    private boolean isWxInstalled(Context context) {
        // Scans the full installed package list for the WeChat package name; a null list gives
        // false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void payOrder(final int type, final OrderInfo data) {
        String sdkOrder = data.sdkOrder;
        // trade_id and the stored order id are set before the page opens, so checkOrder has the id
        // when the page's callback runs.
        trade_id = sdkOrder;

        DataStorage.saveOrderId(activity, sdkOrder);

        // Types 1 and 3 and any other code open the page with openWebView; only type 2 uses
        // openWebViewIsAlipayCode. Each branch passes checkOrder as the callback.
        if (type == 1) {
            ProxyWebActivity.openWebView(activity, data.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            // hide() leaves the dialog object in the field, so dismiss() can still close it later.
            dialog.hide();
        } else if (type == 3) {
            ProxyWebActivity.openWebView(activity, data.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else if (type == 2) {
            ProxyWebActivity.openWebViewIsAlipayCode(activity, data.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else {
            ProxyWebActivity.openWebView(activity, data.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }
    }

    private void paySort() {
        // The order of the adds sets the row order that selecteditem indexes; row 0, type 1, is
        // checked by default.
        payTypeInfoList = new ArrayList<>();
        PayTypeInfo alipay = new PayTypeInfo();
        alipay.type = 1;
        alipay.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay_box");
        alipay.name = "支付宝";
        payTypeInfoList.add(alipay);

        PayTypeInfo alipayCode = new PayTypeInfo();
        alipayCode.type = 2;
        alipayCode.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay_code_box");
        alipayCode.name = "支付宝扫码支付";
        payTypeInfoList.add(alipayCode);

        PayTypeInfo wechat = new PayTypeInfo();
        wechat.type = 3;
        wechat.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart_box");
        wechat.name = "微信支付";
        payTypeInfoList.add(wechat);

        PayTypeInfo wechatCode = new PayTypeInfo();
        wechatCode.type = 4;
        wechatCode.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart_code_box");
        wechatCode.name = "微信扫码支付";
        payTypeInfoList.add(wechatCode);
    }

    private void setMoneyValue(String money) {
        tvMoney.setText(money);
    }

    private void setOnClick() {
        sumbit.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /**
     * The null check covers calls made before show().
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isAliPayInstalled(Context context) {
        // Returns true when some installed activity can handle a URI with the alipays scheme.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Index of the checked row, 0 by default; row clicks in TypeAdapter write it, and getOrder and
     * getView read it.
     */
    private int selecteditem = 0;

    @Override
    public void onClick(View v) {
        if (v == sumbit) {
            // The button is disabled before the double-click check, so a second tap cannot request
            // a second order. A tap judged a repeat, or a failed order, enables it again.
            sumbit.setEnabled(false);
            if (ClickUtil.isOnceClick()) {
                getOrder();
            } else {
                sumbit.setEnabled(true);
            }

        } else if (v == close) {
            dismiss();
            // Closing also sends a failure result with a cancel message, so the caller hears back
            // when the user closes the dialog.
            PayCtrl.payResultCallBack("支付取消", false);
        }

    }

    public void show() {
        // A new dialog is built on each call, and it replaces the old one in the field.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        int layoutRes = ViewUtil.getLayoutRs(activity, "fjd_dialog_pay_total_box");
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        // Back presses and outside taps cannot close the dialog, so closing goes through the close
        // view and its cancel result.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        // initView and setOnClick need the inflated view, so they run after setContentView; sumbit
        // and close stay null until then.
        initView(view);
        setOnClick();

    }

    /**
     * One row of the method list: icon drawable id, label, and the type code sent with the order
     * request.
     */
    private class PayTypeInfo {
        int iconRes;
        String name;
        int type;
    }

    /**
     * Binds payTypeInfoList to the ListView rows, and each row reads selecteditem to draw its
     * check mark.
     */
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
            // The item id is simply the row position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Inflated rows keep their holder as the view tag, so reused rows skip the view
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_pay_item_box"), null);
                holder.icon = ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_pay_icon"));
                holder.selection = ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_pay_check"));
                holder.name = ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_pay_name"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            PayTypeInfo info = payTypeInfoList.get(position);

            // The check image is set on every bind because a reused row still shows its old image.
            if (selecteditem == position) {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_check_box"));
            } else {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_uncheck_box"));
            }
            holder.icon.setImageResource(info.iconRes);
            holder.name.setText(info.name);

            // Each bind sets a new listener that captures this row's position;
            // notifyDataSetChanged then redraws all rows so only the clicked one shows checked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog("..setOnClickListener." + position);
                    selecteditem = position;
                    TypeAdapter.this.notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            public ImageView icon;
            public ImageView selection;
            public TextView name;
        }
    }
}
