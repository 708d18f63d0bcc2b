/*
 * Shows a payment dialog that cannot be cancelled and offers four methods: Alipay, Alipay scan,
 * WeChat and WeChat scan, numbered as types 1 to 4. Tapping a method row saves its type as the
 * last one used. It then asks the server for an order, shows the returned payUrl in
 * ProxyWebActivity and hides the dialog. When that activity runs its Runnable, checkOrder looks up
 * the order by trade_id and reports the outcome through PayCtrl.payResultCallBack. On success it
 * also sends purchase reports to ad SDKs, chosen by bits of the channel ID. show() must run before
 * any tap, because initView binds the views that onClick compares against.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.game.GameReportHelper;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FjdPayDialog2 implements View.OnClickListener {

    private ImageView close;
    private LinearLayout alipayLayout,alipayCodeLayout, wechatLayout, wechatCodeLayout;
    private TextView tvMoney, productName,tvUid;
    /**
     * Index into payTypeInfoList, starting at 0 (the Alipay entry). Only TypeAdapter rows change
     * it, and getOrder reads it.
     */
    private int selecteditem = 0;
    private List<PayTypeInfo> payTypeInfoList;
    private boolean isLandscape;
    private Activity activity;
    private AlertDialog dialog;
    /**
     * Set to the tapped method's type (1 to 4) before an order is requested. checkOrder reads it
     * again later to pick "alipay" or "wechat" for the purchase report.
     */
    private int payType;
    private GameMoneyInfo info;
    /**
     * Set from OrderInfo.sdkOrder in payOrder and read by checkOrder. A newer order overwrites it.
     */
    private String trade_id;

    public FjdPayDialog2(Activity activity, GameMoneyInfo info) {
         this.activity=activity;
         this.info=info;
         paySort();
    }

    /**
     * The order of the list fixes the adapter positions: index i holds type i+1, so the default
     * selecteditem of 0 maps to type 1.
     */
    private void paySort() {
        payTypeInfoList = new ArrayList<>();
        {
            PayTypeInfo info = new PayTypeInfo();
            info.type = 1;
            info.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay");
            info.name = "支付宝";
            payTypeInfoList.add(info);
        }
        {
            PayTypeInfo info = new PayTypeInfo();
            info.type = 2;
            info.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay_code");
            info.name = "支付宝扫码支付";
            payTypeInfoList.add(info);
        }
        {
            PayTypeInfo info = new PayTypeInfo();
            info.type = 3;
            info.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart");
            info.name = "微信支付";
            payTypeInfoList.add(info);
        }
        {
                PayTypeInfo info = new PayTypeInfo();
                info.type = 4;
                info.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart_code");
                info.name = "微信扫码支付";
                payTypeInfoList.add(info);
            }
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity,"ch_base_style")).create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        View view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_pay_total2"), null);

        // With both flags off, neither the back key nor an outside tap closes the dialog. The only
        // way out is the close view, which also sends the "支付取消" callback to PayCtrl.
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
        close = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_info_goback"));
        tvUid = ViewUtil.getView(view,getIdForViewUtil("fjd_pay_uid"));
        tvMoney = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_amount"));
        productName = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_product"));
        productName.setText(info.productName);
        alipayLayout = ViewUtil.getView(view, getIdForViewUtil("pay_alipay_layout"));
        alipayLayout.setOnClickListener(this);
        alipayCodeLayout = ViewUtil.getView(view, getIdForViewUtil("pay_alipay_code_layout"));
        alipayCodeLayout.setOnClickListener(this);
        wechatLayout = ViewUtil.getView(view, getIdForViewUtil("pay_wechat_layout"));
        wechatLayout.setOnClickListener(this);
        wechatCodeLayout=ViewUtil.getView(view,getIdForViewUtil("pay_wechat_code_layout"));
        wechatCodeLayout.setOnClickListener(this);
        // Divides the integer money by 100 and keeps two decimals, so money 1999 shows as "19.99"
        // and money 5 shows as "0.05".
        setMoneyValue(String.format("%.2f", (double) (info.money) / 100));
        tvUid.setText("UID："+ SdkSession.getInstance().getCurrentUserId());
    }

    private void setOnClick() {
        close.setOnClickListener(this);
    }

    private void setMoneyValue(String value) {
        tvMoney.setText(value);
    }

    /**
     * Takes the type from the adapter's selected row, not from a tapped layout, then follows the
     * same save-and-confirm path as onClick.
     */
    private void getOrder() {
        payType = payTypeInfoList.get(selecteditem).type;
        DataStorage.saveLastPayType(activity,payType);
        confirm();
    }

    @Override
    public void onClick(View v) {
        if (v == alipayLayout) {
            payType=1;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        } else if (v == alipayCodeLayout) {
            payType=2;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        } else if (v == wechatLayout) {
            payType=3;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        }else if (v==wechatCodeLayout){
            payType=4;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        }
        // This is a separate check, not part of the else-if chain. It matches only the close view,
        // and that view is none of the four layouts.
        if (v == close) {
            dismiss();
            PayCtrl.payResultCallBack("支付取消", false);
        }
    }

    private void confirm() {
            getSdkOrder(payType, info);


    }

    /**
     * The local LoadingDialog named dialog shadows the AlertDialog field. Inside both callbacks,
     * dialog.dismiss() closes only the loading spinner, and the payment dialog stays visible.
     */
    private void getSdkOrder(final int type, final GameMoneyInfo info) {
        final LoadingDialog dialog = new LoadingDialog(activity, "正在生成订单号");
        dialog.show();
        PayRequestApi.getOrder(type, info, new IRequestListener<OrderInfo>() {
            @Override
            public void success(final OrderInfo result) {
                dialog.dismiss();
                // A null result or an empty sdkOrder only shows a toast. No PayCtrl callback is
                // made and the payment dialog stays open, so the user can pick a method again.
                if (result == null || TextUtils.isEmpty(result.sdkOrder)) {
                    CWToast.show(activity, "支付失败：获取结果错误");
                    return;
                }
                payOrder(type, result);

            }

            @Override
            public void failed(int code, String errorMsg) {
                dialog.dismiss();
                CWToast.show(activity, errorMsg);
            }
        });
    }

    public boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.resolveActivity(context.getPackageManager());
        return true;
    }

    /**
     * Walks the full list of installed packages and returns true at the first exact match of the
     * package name. It returns false if the list is null or has no match.
     */
    private boolean isWxInstalled(final Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        final List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                final PackageInfo pInfo = packageInfo.get(i);
                final String packName = pInfo.packageName;

                if(packName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Types 1 and 3, and any other value, go to openWebView; only type 2 uses
     * openWebViewIsAlipayCode. Each branch passes a Runnable that starts checkOrder. It then hides
     * the payment dialog without dismissing it, so the field still holds the dialog.
     */
    private void payOrder(int type, OrderInfo result) {
        trade_id = result.sdkOrder;
        if (type == 1) {
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else if(type==3){
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                    @Override
                    public void run() {
                        checkOrder();
                    }
                });
                dialog.hide();
        } else if(type==2){
            ProxyWebActivity.openWebViewIsAlipayCode(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }
        else {
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }
    }

    private void checkOrder() {
        PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
            @Override
            public void success(OrderInfo data) {
                // Only payStatus 1 counts as paid. For example, status 0 is reported as a failure
                // with the message "payStatuc=0".
                if (data.payStatus != 1) {
                    PayCtrl.payResultCallBack("payStatuc=" + data.payStatus, false);
                } else {

                    // channel flag bits select which ad platforms receive purchase reports
                    if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 32) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Sends the raw integer money, in the same unit the dialog divides by
                            // 100 for display.
                            jsonObject.put("value", (int) (info.money));
                            jsonObject.put("channel", "yyb");
                            GDTAction.logAction("PURCHASE", jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The purchase report needs both a positive amount_notify and the 0x10 channel
                    // bit. This check does not depend on the 0x20 check above, so both reports can
                    // fire.
                    if (data.amount_notify > 0 && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x10) == 16) {

                        // Types 1 and 2 map to "alipay" and types 3 and 4 to "wechat". The amount
                        // is amount_notify / 100 with integer division, but at least 1. For
                        // example, 250 gives 2 and 50 gives 1.
                        GameReportHelper.onEventPurchase(null, null, null, 1, payType < 3 ? "alipay" : "wechat", null, true, data.amount_notify < 100 ? 1 : data.amount_notify / 100);

                    }
                    // On success the callback receives the trade_id. On failure it receives a
                    // status or error text.
                    PayCtrl.payResultCallBack(trade_id, true);
                }
            }

            @Override
            public void failed(int code, String error) {
                PayCtrl.payResultCallBack(error, false);
            }
        });
    }

    /**
     * Looks up view IDs by resource name at runtime through ViewUtil, not through generated R
     * constants.
     */
    private int getIdForViewUtil(String name) {
        return ViewUtil.getIdRs(activity,name);
    }

    /**
     * Draws payTypeInfoList as rows, with the checked icon on the row at selecteditem. Tapping a
     * row moves the selection and calls notifyDataSetChanged so every row redraws its check state.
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated and its ViewHolder stored as the tag. A recycled row gets its
            // holder back from the tag, so the view lookups are skipped.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity,"cw_dialog_pay_item"), null);
                viewHolder.icon = ViewUtil.getView(convertView, getIdForViewUtil("fjd_dialog_pay_icon"));
                viewHolder.selection = ViewUtil.getView(convertView, getIdForViewUtil("fjd_dialog_pay_check"));
                viewHolder.name = ViewUtil.getView(convertView, getIdForViewUtil("fjd_dialog_pay_name"));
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
            // The listener is set again on every bind, so a recycled view captures the position it
            // is showing now, not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.debugLog("..setOnClickListener." + position);
                    selecteditem = position;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public ImageView selection;
            public TextView name;
        }
    }

    /**
     * One payment method entry: the type sent to the server, a drawable resource ID looked up by
     * name, and the label shown.
     */
    private class PayTypeInfo {
        int type;
        int iconRes;
        String name;
    }
}
