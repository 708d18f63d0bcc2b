/*
 * Shows a modal pay dialog for one purchase, creates a server order for the chosen pay type, opens
 * its pay page and then checks the order result. The constructor builds the pay-type list; show()
 * must then run to create the dialog, bind the views and attach the click handlers. After that, a
 * tap on a pay row runs confirm, then getSdkOrder, then PayRequestApi.getOrder, then payOrder,
 * which opens a web page. When that page returns, its callback runs checkOrder, which reports the
 * outcome through PayCtrl.payResultCallBack. The fields payType and trade_id carry state from one
 * step to the next.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

public class FjdPayDialogSpring implements View.OnClickListener {
    private Activity activity;
    private AlertDialog dialog;

    private TextView tvUid,tvMoney;
    private TextView productName;

    private LinearLayout alipayLayout,wechatLayout;
    private LinearLayout alipayCodeLayout,wechatCodeLayout;

    private ImageView close;
    /**
     * Pay type in use, 1 to 4, matching the type values built in paySort. It is written by onClick
     * or getOrder and read by checkOrder to choose the purchase report label.
     */
    private int payType;
    private GameMoneyInfo info;
    /**
     * Set by payOrder from the created order and read later by checkOrder, so a check always
     * targets the last order this dialog created.
     */
    private String trade_id;
    /**
     * Index into payTypeInfoList that TypeAdapter rows change and getOrder reads. It starts at 0,
     * the first entry, which is type 1.
     */
    private int selecteditem = 0;

    private boolean isLandscape;

    public FjdPayDialogSpring(Activity activity, GameMoneyInfo info) {
        this.activity = activity;
        this.info = info;
        // The list must exist before TypeAdapter or getOrder reads it, so it is built here rather
        // than in show().
        paySort();
    }


    /**
     * Queries the server for the status of trade_id. Any failure, or a payStatus other than 1,
     * reports failure to PayCtrl. Status 1 first sends the optional purchase reports and then
     * reports success with the trade id as the message.
     */
    private void checkOrder(){
        PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
            @Override
            public void failed(int resultCode, String message) {
                PayCtrl.payResultCallBack(message,false);
            }

            @Override
            public void success(OrderInfo info) {
                // The listener's parameter info shadows the field, so the amount below is read
                // through FjdPayDialogSpring.this.info.
                if (info.payStatus != 1){
                    PayCtrl.payResultCallBack("payStatuc="+info.payStatus,false);
                }else {
                    // Each optional report depends on its own bit of the channel ID, and either
                    // report, both or neither may fire for one order.
                    if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 32) == 32){
                        try {
                            JSONObject o = new JSONObject();
                            o.put("value",(int)FjdPayDialogSpring.this.info.money);
                            o.put("channel","yyb");
                            GDTAction.logAction("PURCHASE",o);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Pay types 1 and 2 are labelled alipay and 3 and 4 wechat. The count sent is
                    // amount_notify / 100 with a floor of 1: 250 gives 2 and 50 gives 1. The
                    // report is skipped when amount_notify is 0 or less.
                    if (info.amount_notify > 0 && (SdkSession.getInstance().getChannelInfo().getChannelID() & 16) == 16){
                        GameReportHelper.onEventPurchase(null,null,null,1,
                                payType < 3 ? "alipay" : "wechat",null,true,info.amount_notify < 100 ? 1 :
                                        info.amount_notify / 100);
                    }
                    PayCtrl.payResultCallBack(trade_id,true);
                }
            }
        });
    }

    private void confirm() {
        getSdkOrder(payType, info);
    }

    private int getIdForViewUtil(String name) {
        return ViewUtil.getIdRs(activity,name);
    }

    /**
     * Maps the adapter selection to a pay type: index i holds type i + 1, given the order set in
     * paySort. It saves that type as the last one used before it starts the order.
     */
    private void getOrder() {//获取支付方式
        this.payType = payTypeInfoList.get(selecteditem).type;
        DataStorage.saveLastPayType(activity,payType);
        confirm();
    }

    /**
     * Shows a loading dialog while the order is created and dismisses it on both outcomes. On
     * failure it only shows a toast, without calling PayCtrl, so the pay dialog stays open for
     * another try.
     */
    private void getSdkOrder(final int paytype, GameMoneyInfo info) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity, "正在生成订单号");
        loadingDialog.show();
        PayRequestApi.getOrder(paytype,info,new IRequestListener<OrderInfo>() {
            @Override
            public void failed(int resultCode, String message) {
                loadingDialog.dismiss();
                CWToast.show(activity,message);
            }

            @Override
            public void success(OrderInfo orderInfo) {
                loadingDialog.dismiss();
                // A reply without an order id cannot be checked later, so it ends here and
                // payOrder is not called.
                if (orderInfo == null || TextUtils.isEmpty(orderInfo.sdkOrder)){
                    CWToast.show(activity,"支付失败：获取结果错误");
                }else {
                    payOrder(paytype,orderInfo);
                }
            }
        });
    }

    /**
     * Needs the layout inflated in show(). Each view id is looked up by resource name at run time,
     * so a renamed resource breaks this method.
     */
    private void initView(View layout) {
        this.close = ViewUtil.getView(layout, getIdForViewUtil("ch_dialog_info_goback"));
        this.tvUid = ViewUtil.getView(layout,getIdForViewUtil("fjd_pay_uid"));
        this.tvMoney = ViewUtil.getView(layout,getIdForViewUtil("fjd_pay_amount"));
        this.productName = ViewUtil.getView(layout,getIdForViewUtil("fjd_pay_product"));
        productName.setText(info.productName);
        this.alipayLayout = ViewUtil.getView(layout,getIdForViewUtil("pay_alipay_layout"));
        alipayLayout.setOnClickListener(this);
        this.alipayCodeLayout = ViewUtil.getView(layout,getIdForViewUtil("pay_alipay_code_layout"));
        alipayCodeLayout.setOnClickListener(this);
        this.wechatLayout = ViewUtil.getView(layout,getIdForViewUtil("pay_wechat_layout"));
        wechatLayout.setOnClickListener(this);
        this.wechatCodeLayout = ViewUtil.getView(layout,getIdForViewUtil("pay_wechat_code_layout"));
        wechatCodeLayout.setOnClickListener(this);
        // The amount is divided by 100 and shown with two decimals, so 1999 is displayed as
        // "19.99".
        setMoneyValue(String.format("%.2f",info.money / 100.0));
        tvUid.setText("UID：" + SdkSession.getInstance().getCurrentUserId());
    }

    /**
     * Scans every installed package for one fixed package name and returns false when the list is
     * null or has no match.
     */
    private boolean isWxInstalled(Context context) {                            //是否安装
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
        if(packageInfo != null) {
            for(int i=0; i<packageInfo.size(); ++i) {
                if(packageInfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records the order id for checkOrder, opens the pay URL with a callback that runs checkOrder,
     * and hides the dialog. Only type 2 uses the separate code-page opener; every other type opens
     * the plain web view.
     */
    private void payOrder(int type,OrderInfo orderInfo) {                            //发起支付
        trade_id = orderInfo.sdkOrder;
        if (type == 1) {
            ProxyWebActivity.openWebView(activity, orderInfo.payUrl,new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            // hide keeps the dialog instance, so dismiss() can still close it later. This call
            // needs show() to have run first, since dialog is only set there.
            dialog.hide();
        }else if (type == 3 ){
            ProxyWebActivity.openWebView(activity, orderInfo.payUrl,new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }else if (type ==2){
            // Type 2 is the code-scan entry in paySort, so it goes through the opener built for
            // code pages.
            ProxyWebActivity.openWebViewIsAlipayCode(activity, orderInfo.payUrl,new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }else {
            ProxyWebActivity.openWebView(activity, orderInfo.payUrl,new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }
    }

    private List<PayTypeInfo> payTypeInfoList;

    /**
     * The order of entries is the contract getOrder relies on: position 0 to 3 holds types 1 to 4.
     */
    private void paySort() {                             //生成排列
        payTypeInfoList = new ArrayList<>();
        PayTypeInfo info = new PayTypeInfo();
        info.type = 1;
        info.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_alipay");
        info.name = "支付宝";
        payTypeInfoList.add(info);
        info = new PayTypeInfo();
        info.type = 2;
        info.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_alipay_code");
        info.name = "支付宝扫码支付";
        payTypeInfoList.add(info);
        info = new PayTypeInfo();
        info.type = 3;
        info.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_wechart");
        info.name = "微信支付";
        payTypeInfoList.add(info);
        info = new PayTypeInfo();
        info.type = 4;
        info.iconRes = ViewUtil.getDrawableRs(activity,"fjd_icon_pay_wechart_code");
        info.name = "微信扫码支付";
        payTypeInfoList.add(info);
    }

    private void setMoneyValue(String value) {
        tvMoney.setText(value);
    }

    /**
     * Only the close button is bound here, because initView already binds the four pay layouts.
     */
    private void setOnClick() {
        close.setOnClickListener(this);
    }

    /**
     * 对话框隐藏
     */
    public void dismiss() {
        // Guards calls made before show() has created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isAliPayInstalled(Context context) {
        // 查询结果未被使用，始终视为已安装
        Uri alipayUri = Uri.parse("alipays://platformapi/startApp");
        Intent alipayIntent = new Intent(Intent.ACTION_VIEW, alipayUri);
        alipayIntent.resolveActivity(context.getPackageManager());
        return true;
    }

    /**
     * Each pay layout sets payType, saves it as the last type and starts an order at once. The
     * close check is a separate test: closing dismisses the dialog and reports a cancel as a
     * failed result.
     */
    @Override
    public void onClick(View v) {//点击支付事件
        if(v == alipayLayout){
            payType = 1;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        }else if (v == alipayCodeLayout){
            payType = 2;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        }else if (v == wechatLayout){
            payType = 3;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        }else if (v == wechatCodeLayout){
            payType = 4;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        }
        if (v == close) {
            dismiss();
            PayCtrl.payResultCallBack("支付取消",false);
        }
    }

    /**
     * 对话框显示
     */
    public void show() {
        // Each call builds a new dialog and replaces the earlier reference, so dismiss() only
        // reaches the latest one.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity,"ch_base_style")).create();
        // The dialog is shown before setContentView, so the layout set afterwards is not replaced
        // when the dialog first builds its own content.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        View layout;
        layout = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity,"fjd_dialog_pay_total2"), null);
        dialog.setCanceledOnTouchOutside(false); // 外部点击取消
        dialog.setCancelable(false); // 返回键不可取消
        dialog.setContentView(layout);
        // Views are looked up only after the layout is attached. setOnClick must follow, because
        // it uses close, which initView assigns.
        initView(layout);
        setOnClick();

    }

    /**
     * One pay option: its type value sent to the server, a display name and a drawable id.
     */
    private class PayTypeInfo {
        int type;
        String name;
        int iconRes;
    }

    /**
     * List adapter over payTypeInfoList. It draws the checked mark on the selecteditem row, and a
     * tap on any row moves the selection there.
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

            ViewHolder holder;
            View layout;
            // New rows are inflated and cache their child views in a tag, while recycled rows
            // reuse that holder. Every row is still rebound below, because a recycled view may
            // show another position.
            if (convertView == null) {
                holder = new ViewHolder();
                layout = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity,"cw_dialog_pay_item"), null);
                holder.icon = ViewUtil.getView(layout,getIdForViewUtil("fjd_dialog_pay_icon"));
                holder.selection = ViewUtil.getView(layout,getIdForViewUtil("fjd_dialog_pay_check"));
                holder.name = ViewUtil.getView(layout,getIdForViewUtil("fjd_dialog_pay_name"));
                layout.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                layout = convertView;
            }
            final PayTypeInfo info = payTypeInfoList.get(position);
            if (selecteditem == position) {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_pay_checkbox_check"));
            } else {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_pay_checkbox_uncheck"));
            }
            holder.icon.setImageResource(info.iconRes);
            holder.name.setText(info.name);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog( "..setOnClickListener." + position);
                    // Redraws every row, so the old row loses its check mark and the tapped row
                    // gets it.
                    selecteditem = position;
                    TypeAdapter.this.notifyDataSetChanged();
                }
            });

            return layout;
        }

        class ViewHolder {
            ImageView icon;
            ImageView selection;
            TextView name;
        }
    }

}
