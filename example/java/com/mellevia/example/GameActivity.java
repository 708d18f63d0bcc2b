/*
 * Builds a single column of buttons, each calling one FjdSdk or FJDADManager entry point and
 * reporting the outcome. On create it registers the switch-account listener, calls FjdSdk.init
 * with PORTRAIT and a callback that starts login, and initialises the ad manager. Rotation is
 * forwarded to the SDK through orientationChanged. Login, pay, enter-game and log-off results go
 * through log(), which updates a TextView, so those callbacks must arrive on the main thread.
 */
package com.mellevia.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevia.adsdk.FJDADManager;
import com.mellevia.adsdk.FjdAdInitCallBack;
import com.mellevia.adsdk.FjdAdLifeCallBack;
import com.mellevia.sdk.api.EnterGameCallBack;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LogOffCallBack;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.api.SwitchAccountCallBack;
import com.mellevia.sdk.moduel.pay.GameMoneyInfo;

/**
 * The example game's Activity: calls the SDK the way a game does and logs each result.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    /**
     * Shows the latest message from log(). It is created in onCreate before any button exists, so
     * it is never null when a callback writes to it.
     */
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        addButton(layout, "进入游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses fixed sample values. The role id "role1001" is the same one sent with the
                // pay order below.
                FjdSdk.enterGame(GameActivity.this, "1", "一区", "role1001", "勇者", 1, new EnterGameCallBack() {
                    @Override
                    public void success() {
                        log("enterGame success");
                    }

                    @Override
                    public void failed(String msg) {
                        log("enterGame failed: " + msg);
                    }
                });
            }
        });
        addButton(layout, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameMoneyInfo info = new GameMoneyInfo();
                info.productName = "60元宝";
                info.productId = "gold60";
                info.money = 600;
                info.gamePayExtra = "extra";
                info.roleId = "role1001";
                // A time-based suffix gives each tap its own game order number, e.g. "order"
                // followed by the current milliseconds.
                info.gameOrderNo = "order" + System.currentTimeMillis();
                FjdSdk.onlinePay(GameActivity.this, info, new PayCallBack() {
                    @Override
                    public void success(String tradeId) {
                        log("pay success: " + tradeId);
                    }

                    @Override
                    public void failed(String msg) {
                        log("pay failed: " + msg);
                    }
                });
            }
        });
        addButton(layout, "切换账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch result is not returned here; it arrives through the listener
                // registered later in onCreate.
                FjdSdk.switchAccount(GameActivity.this);
            }
        });
        addButton(layout, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is called only from inside this callback, so this button closes the
                // activity only when handleBackAction invokes the lambda.
                FjdSdk.handleBackAction(GameActivity.this, () -> {
                    log("exit");
                    finish();
                });
            }
        });
        addButton(layout, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FjdSdk.logOff(GameActivity.this, new LogOffCallBack() {
                    @Override
                    public void success(String json) {
                        log("logOff success: " + json);
                    }

                    @Override
                    public void faild() {
                        log("logOff failed");
                    }
                });
            }
        });
        addButton(layout, "激励广告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each ad type gets its own AdLog, so its log lines carry that type's name.
                FJDADManager.getInstance().showRewardAd(GameActivity.this, new AdLog("reward"));
            }
        });
        addButton(layout, "插屏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FJDADManager.getInstance().showScreenAd(GameActivity.this, new AdLog("screen"));
            }
        });
        addButton(layout, "横幅", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FJDADManager.getInstance().showBannerAd(GameActivity.this, new AdLog("banner"));
            }
        });
        setContentView(layout);

        // Registered before init and login, so the listener is already in place for any switch
        // that happens after start.
        FjdSdk.setSwichAccountListener(new SwitchAccountCallBack() {
            @Override
            public void onSwitched(String userName, String uid, String token) {
                log("switched to " + userName + " uid " + uid);
            }
        });
        // Login is chained into init's completion callback, so it starts only once init invokes
        // it, never before.
        FjdSdk.init(this, FjdSdk.PORTRAIT, () -> FjdSdk.login(GameActivity.this, new LoginCallBack() {
            @Override
            public void success(String userName, String uid, String token) {
                log("login success: " + userName + " uid " + uid);
            }

            @Override
            public void failed(String msg) {
                log("login failed: " + msg);
            }
        }, true));
        FJDADManager.getInstance().init(this, new FjdAdInitCallBack() {
            @Override
            public void success() {
                // Uses Log.i directly rather than log(), so neither ad-init callback touches the
                // status view.
                Log.i(TAG, "ad init success");
            }

            @Override
            public void failed(String msg) {
                // may arrive on a worker thread
                Log.i(TAG, "ad init failed: " + msg);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles the configuration change itself; otherwise the
        // activity is recreated and onCreate runs again.
        FjdSdk.orientationChanged(this);
    }

    /**
     * Each button is appended below the status line, so the screen lists buttons in the order
     * onCreate adds them.
     */
    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void log(String msg) {
        Log.i(TAG, msg);
        status.setText(msg);
    }

    /**
     * Only writes to Log and never calls log(), so ad lifecycle callbacks leave the status view
     * alone whatever thread they run on.
     */
    private class AdLog implements FjdAdLifeCallBack {
        private final String name;

        AdLog(String name) {
            this.name = name;
        }

        @Override
        public void onAdShow() {
            Log.i(TAG, name + " ad show");
        }

        @Override
        public void onVideoError(String msg) {
            Log.i(TAG, name + " ad error: " + msg);
        }

        @Override
        public void onVideoComplete(boolean rewarded) {
            Log.i(TAG, name + " ad complete, rewarded " + rewarded);
        }
    }
}
