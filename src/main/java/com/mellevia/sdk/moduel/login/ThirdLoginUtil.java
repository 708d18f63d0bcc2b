/*
 * Starts login through the com.mellevia.box client app and waits for its answer. startLogin checks
 * that the app is installed, registers a receiver for the "com.lysy.broad" action, and then starts
 * the app's login activity with the uuid. The receiver reports cancel or success to the stored
 * listener and unregisters itself after one broadcast. A second startLogin also removes a receiver
 * left from the previous call. The shared singleton keeps the context, listener and uuid of the
 * latest call.
 */
package com.mellevia.sdk.moduel.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

/**
 * 第三方客户端登录工具类
 */

public class ThirdLoginUtil {
    private MyBroadCastReciver myReciver;
    private  Context mycontext;

    private OnThirdLoginListener mlistener;

    private String mUuid;

    /**
     * 判断 用户是否安装 com.mellevia.box 客户端
     * @param context
     * @return
     */
    public static boolean isAppInstalled(Context context) {
        return  isInstallApp(context, "com.mellevia.box");
    }

    /**
     *	应用包是否安装
     */
    public static boolean  isInstallApp(Context context, String packageName) {
        // 1. 获取PackageManager
        // 在Service等非Activity里，想要调用getPackageManager()，可以通过Context.getPackageManager()实现
        PackageManager packageManager = context.getPackageManager();

        // 2,查询指定包的信息
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // 安装了这个应用程序
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ThirdLoginUtil(){}
    /**
     * volatile together with the second null check inside the lock makes sure only one instance is
     * created across threads.
     */
    private static volatile ThirdLoginUtil instance = null;  //单例模式
    public static ThirdLoginUtil getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginUtil.class) {
                if (instance == null) {
                    instance = new ThirdLoginUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 注册广播
     * @param context 上下文
     */
    private void registr(Context context){
        Log.e("ThirdLogin","start registr ");
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.lysy.broad");//只有持有相同的action的接受者才能接收此广播
        myReciver =  new MyBroadCastReciver();
        // The overload that takes a flag, and RECEIVER_EXPORTED itself, exist only from API 33, so
        // older devices use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 广播来自盒子客户端(另一个应用),Android 14 起必须声明
            context.registerReceiver(myReciver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(myReciver, filter);
        }
    }


    /**
      * 取消广播
     * @param context 上下文
     */
    private void unRegistr(Context context){
        // The null check and reset make repeated calls harmless, which matters because both
        // onReceive and startLogin call this.
        if(myReciver!=null){
            context.unregisterReceiver(myReciver);
            myReciver = null;
        }
    }



    /**
     * 广播接受者
     */
    class MyBroadCastReciver extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing status extra defaults to 0 and is handled as a cancel.
            int status = intent.getIntExtra("status",0);
            Log.e("ThirdLogin",intent.getAction()+"status"+status);
            if(status == 0){  //登陆取消状态
                if(mlistener!=null){
                    mlistener.doLoginFinish(0,"","");
                }
                Toast.makeText(context,"登录取消",Toast.LENGTH_SHORT).show();
            }else if(status == 1){  //登录成功
                // On success the account and password extras are passed to the listener as the
                // access token and the mac key.
                String access_token = intent.getStringExtra("account");
                String mac_key = intent.getStringExtra("password");
                Log.e("ThirdLogin accessToken","login credentials received");
                mlistener.doLoginFinish(1,access_token,mac_key);
            }
            // The receiver is removed after any status, including values other than 0 and 1, using
            // the context stored by startLogin.
            unRegistr(mycontext);
        }
    }



    /**
     * 启动第三方客户端登录
     */
    public void startLogin(Context context,String uuid,OnThirdLoginListener listener){
      // 上一次登录未收到广播时,先注销它的接收者
      unRegistr(mycontext);
      // The old receiver is removed with the old context before the fields are overwritten; this
      // keeps registration and removal on the same context.
      mycontext = context;
      mlistener = listener;
      mUuid = uuid;

      // When the app is not installed nothing is started and the listener is never called.
      if(isAppInstalled(context)){
          Log.e("ThirdLogin","start thirdLogin");
          // The receiver is registered before the activity starts so that a reply arriving early
          // is not missed.
          registr(context);
          Intent intent = new Intent();
          intent.putExtra("uuid",mUuid);
          intent.setAction("com.mellevia.box.login");
          context.startActivity(intent);
      }
    }



}
