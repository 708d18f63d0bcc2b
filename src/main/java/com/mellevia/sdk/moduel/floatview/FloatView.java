/*
 * Shows a draggable floating button in a window managed through the supplied WindowManager, with
 * its starting side and height read from DataStorage. While dragging, touches move the window
 * directly. On release, the view either fires the click listener or animates a snap to the nearest
 * side through a chain of MOVE_SLOWLY messages. The idle stages are one-shot java.util.Timer tasks
 * that each post a message to a main-looper Handler, so every image and layout change runs on the
 * main thread even though the tasks fire on timer threads. Releasing the button over the hideImage
 * area at the top centre opens FloatHideDialog.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Floating button drawn in its own window through the given WindowManager. After 2 s idle it
 * darkens, 600 ms later it shows a half image against its side, and 1 s after that a shadow image.
 * A touch cancels all three steps, and ACTION_UP restarts the chain.
 */
public class FloatView extends ImageView {
    private WindowManager windowManager;
    // 此windowManagerParams变量为获取的全局变量，用以保存悬浮窗口的属性
    private WindowManager.LayoutParams windowManagerParams;
    /**
     * Raw screen coordinates of the latest touch. On a snap, x is overwritten with the target
     * edge.
     */
    private float x, y;
    /**
     * Touch offset inside the view at ACTION_DOWN. It is subtracted from raw coordinates so the
     * view doesn't jump under the finger, and it is reset to 0 after each ACTION_UP.
     */
    private float mTouchX, mTouchY;
    /**
     * Position returned by getFloatX/getFloatY: it comes from DataStorage at construction, then
     * becomes the snap target and top after each drag.
     */
    private float floatX, floatY;
    /**
     * step is the frame count for a slide of half the screen width, since count = step * 2 *
     * |distance| / screenWidth. In portrait (step 12), a 540 px slide on a 1080 px screen takes 12
     * frames of 16 ms, about 192 ms.
     */
    private int step, screenWidth;
    /**
     * Shown only while a finger is down. The drop zone checked at ACTION_UP is built from its
     * width and height, centred horizontally at the top of the screen.
     */
    private ImageView hideImage;

    /**
     * Delay in ms between animation frames.
     */
    private static final int FREQUENCY = 16;

    /**
     * xStart is the window x at the start of a snap slide, distance is the signed amount to
     * travel, and frame counts the frames already drawn.
     */
    private float xStart;
    private float distance;
    private int frame;

    /**
     * Each idle stage owns a Timer, its task and a cancel flag. The flag is set before cancelling
     * because a task already running would otherwise still post its message.
     */
    private Timer timer;
    private TimerTask timerTask;
    private boolean isCancel;

    private Timer secondTimer;
    private TimerTask secondTask;
    private boolean isSecondCancel;

    private Timer yinyingTimer;
    private TimerTask yinyingTask;
    private boolean isYinyingcancel;

    /**
     * isUp tells updateViewPosition to animate a snap instead of following the finger. isMove
     * marks that the current gesture passed the 5 px drag threshold.
     */
    private boolean isUp, isMove = false;

    /**
     * isHide2 is true while the half or shadow image is showing, and refreshRedDot relies on it.
     */
    private boolean isHide, isHide2;

    /**
     * Side the button rests on. It is read from DataStorage in the constructor and set by each
     * snap, and it picks the left or right half and shadow images.
     */
    private boolean isRight = false;
    /**
     * True from any touch event until ACTION_UP. The first-stage task skips KEEP_TO_SIDE while it
     * is set.
     */
    private boolean isTouch = false;

    /**
     * Frame total of the current slide, recomputed on each MOVE_SLOWLY message from distance and
     * screenWidth.
     */
    private int count;
    private static final int KEEP_TO_SIDE = 0;
    private static final int HIDE = 1;
    private static final int MOVE_SLOWLY = 2;
    private static final int YINYING_MODLE = 3;

    /**
     * KEEP_TO_SIDE cancels the first timer and starts the second, HIDE cancels the second and
     * starts the third, and YINYING_MODLE only cancels its own, so the chain runs forward once per
     * idle period.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEEP_TO_SIDE:
                    isHide2 = false;
                    setImageResource(getDarkResource());
                    cancelTimerCount();
                    startSecondTimerCount();
                    break;
                case HIDE:
                    cancelSecondTimerCount();
                    isHide = true;
                    isHide2 = true;
                    setHalfImage();
                    startYinyingTimerCount();
                    break;

                case YINYING_MODLE:
                    cancelYinyingTimerCount();
                    isHide = true;
                    isHide2 = true;
                    setYinyingImage();
                    break;
                case MOVE_SLOWLY:
                    isHide2 = false;
                    // frame reaches count + 1 only on the message after the last frame, so taps stay
                    // blocked until the slide has finished.
                    if (frame == count + 1) {
                        canClick = true;
                    }
                    count = (int) ((step * 2 * Math.abs(distance) / screenWidth));
                    if (frame <= count) {
                        // Linear steps; at frame == count, x equals xStart - distance, the snap
                        // target.
                        windowManagerParams.x = (int) (xStart - frame * distance / count);
                        windowManager.updateViewLayout(FloatView.this, windowManagerParams);//刷新显示
                        frame++;
                        // Each drawn frame schedules the next after FREQUENCY ms. No message is
                        // posted once frame exceeds count, which ends the animation.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(MOVE_SLOWLY);//实现恒定动画
                            }
                        }, FREQUENCY);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * params is written in place: type, format, flags, gravity, position and size are all set
     * here, so any values the caller put in these fields are replaced.
     */
    public FloatView(Context context, WindowManager.LayoutParams params, WindowManager manager, ImageView hide) {
        super(context);
        this.hideImage = hide;
        windowManager = manager;
        windowManagerParams = params;
        isMove = false;
        // step stays 0 for any orientation other than landscape or portrait.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            step = 20;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            step = 12;
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 设置窗口的类型
        windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        // 设置图片格式
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                // 不拦截窗口外的触摸
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                // 不能抢占聚焦点
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗口至左上角
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;

        floatX = DataStorage.getFloatX(getContext());
        // The default top centres a 100 dp tall view vertically. If dp2px gives 300 px, a 1920 px
        // tall screen yields (1920 - 300) / 2 = 810.
        floatY = DataStorage.getFloatY(getContext(), (context.getResources().getDisplayMetrics().heightPixels - ViewUtil.dp2px(context, 100)) / 2);
        final int width = manager.getDefaultDisplay().getWidth();
        LogUtil.debugLog("location", floatX + ".." + floatY + ".." + context.getResources().getDisplayMetrics().heightPixels);
        // Any stored positive x means the right side, so it is replaced by the current display
        // width. A stored 0 keeps the button on the left edge.
        if (floatX > 0) {
            floatX = width;
        }
        isRight = !DataStorage.isFloatLeft(getContext());
        // 设置悬浮窗口位置和长宽数据
        windowManagerParams.x = (int) floatX;
        windowManagerParams.y = (int) floatY;

        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setImageResource(getDefaultResource());
        // Starts the idle chain right away, so the button darkens 2 s after creation if untouched.
        startTimerCount();
    }

    /**
     * These six getters differ only in the resource names. Each picks the _dot variant while a QR
     * code is set and getDotFirstShow(1) is true, so every stage follows the same dot state.
     */
    private int getDefaultResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ?
                "cw_dialog_floating_logo_dot" : "cw_dialog_floating_logo");
    }

    private int getDarkResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ?
                "cw_dialog_float_dark_dot" : "cw_dialog_float_dark");
    }

    private int getRightResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ?
                "cw_dialog_float_dark_right_dot" : "cw_dialog_float_dark_right");
    }

    private int getLeftResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ?
                "cw_dialog_float_dark_left_dot" : "cw_dialog_float_dark_left");
    }

    private int getRightYinyingResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ?
                "cw_dialog_float_yinying_right_dot" : "cw_dialog_float_yinying_right");
    }

    private int getLeftYinyingResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ?
                "cw_dialog_float_yinying_left_dot" : "cw_dialog_float_yinying_left");
    }

    /**
     * Used by HIDE and refreshRedDot. It also hides hideImage.
     */
    private void setHalfImage() {
        hideImage.setVisibility(GONE);
        if (isRight) {
            setImageResource(getRightResource());
        } else {
            setImageResource(getLeftResource());
        }
    }

    private void setYinyingImage() {
        hideImage.setVisibility(GONE);
        if (isRight) {
            setImageResource(getRightYinyingResource());
        } else {
            setImageResource(getLeftYinyingResource());
        }
    }

    /**
     * Resolves the name on every call, so a change in dot state takes effect the next time an
     * image is set.
     */
    private int getDrawableRs(String rs) {
        return ViewUtil.getDrawableRs(getContext(), rs);
    }

    /**
     * False while a snap slide runs. It blocks the click callback and keeps new touches from
     * resetting xStart.
     */
    private boolean canClick = true;

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch leaves the hidden state and blocks KEEP_TO_SIDE until ACTION_UP clears
        // isTouch. A snap slide still running (canClick false) keeps its start.
        isHide2 = false;
        isTouch = true;
        isUp = false;
        if (canClick) {
            xStart = 0;
        }
        /** 获取相对屏幕的坐标，即以屏幕左上角为原点 **/
        x = event.getRawX();
        y = event.getRawY();
        // Reread on every event so that a rotation since construction is picked up. Both the side
        // choice and the slide frame count use it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                /** 获取相对View的坐标，即以此View左上角为原点 **/
                mTouchX = event.getX();
                mTouchY = event.getY();
                // Cancelling all three stages stops any pending darken or hide while the finger is
                // down.
                cancelTimerCount();
                cancelSecondTimerCount();
                cancelYinyingTimerCount();
                hideImage.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured in view-local coordinates against the ACTION_DOWN offset. Once movement
                // passes 5 px on either axis, the rest of the gesture counts as a drag and the
                // window follows the finger.
                int xMove = Math.abs((int) (event.getX() - mTouchX));
                int yMove = Math.abs((int) (event.getY() - mTouchY));
                if (xMove > 5 || yMove > 5) {
                    isMove = true;
                    setImageResource(getDefaultResource());
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                hideImage.setVisibility(GONE);
                // Drop zone: hideImage's size, centred at the top of the screen. With screenWidth
                // 1080 and hideImage 200x150, startX is 440 and endX is 640, so a release at x 500
                // by a 100 px wide button passes (500 + 50 < 640) if y plus half its height is
                // under 150.
                float startX = screenWidth / 2 - hideImage.getWidth() / 2;
                float startY = 0;
                float endX = screenWidth / 2 + hideImage.getWidth() / 2;
                float endY = hideImage.getHeight();
                if (x > startX && x + getWidth() / 2 < endX
                        && y > startY && y + getHeight() / 2 < endY) {
                    // getContext() is cast to Activity, so this path needs the view to be created
                    // with an Activity context.
                    new FloatHideDialog((Activity) getContext(), new Runnable() {
                        @Override
                        public void run() {
                            FloatMgr.destroy(true);//删除悬浮窗口并记录位置
                        }
                    }).showDialog();
                }
                LogUtil.debugLog(
                        getLeft() + "..." +
                                getRight() + "..." +
                                getTop() + "..." +
                                getBottom());
                LogUtil.debugLog(
                        getX() + "..." +
                                getY());
                LogUtil.debugLog(getWidth() + "..." +
                        getHeight());
                LogUtil.debugLog(
                        hideImage.getWidth() + "..."
                );

                LogUtil.debugLog(
                        hideImage.getHeight() + "..."
                );

                LogUtil.debugLog(x + "...");
                LogUtil.debugLog(y + "...");
                // 根据松手位置决定贴靠左边还是右边
                int half = screenWidth / 2;
                // A drag snaps to the side holding the release point. A tap without a drag leaves
                // the window where it is.
                if (isMove) {
                    isUp = true;
                    isMove = false;
                    if (x <= half) {
                        // On the left, the slide runs from the view's left edge to x 0. On the
                        // right, it starts from the raw touch x and targets screenWidth + mTouchX
                        // + width, past the edge, e.g. 1080 + 40 + 100 = 1220.
                        xStart = x - mTouchX;
                        x = 0;
                        isRight = false;
                    } else {
                        xStart = x;
                        x = screenWidth + mTouchX + getWidth();
                        isRight = true;
                    }
                    // With isUp set, this starts the MOVE_SLOWLY animation rather than moving the
                    // window directly.
                    updateViewPosition();
                    // floatX takes the snap target: 0 on the left, or a positive value on the
                    // right that the constructor maps back to the right side.
                    floatX = x;
                    floatY = y - mTouchY;
                    startTimerCount();
                } else {
                    // A tap fires the listener only when no snap slide is running. The idle chain
                    // restarts either way.
                    if (mClickListener != null && canClick)
                        mClickListener.onClick(FloatView.this);
                    setImageResource(getDefaultResource());
                    startTimerCount();
                }
                mTouchY = mTouchX = 0;
                break;
        }
        return true;
    }

    public float getFloatX() {
        return floatX;
    }

    public float getFloatY() {
        return floatY;
    }

    public boolean isRight() {
        return isRight;
    }


    /**
     * Compares drawable constant states, so the result is true whenever the current image is
     * neither the default nor the dark one for the current dot state, as with the half or shadow
     * image.
     */
    public boolean isHide() {
        Drawable.ConstantState state = getDrawable().getConstantState();
        return !state.equals(getResources().getDrawable(getDefaultResource()).getConstantState()) && !state.equals
                (getResources().getDrawable(getDarkResource()).getConstantState());
    }

    private NoDuplicateClickListener mClickListener;

    public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
        mClickListener = listener;
    }

    /**
     * 更新View
     */
    private void updateViewPosition() {
        // distance is signed: a positive value moves the window left, a negative one moves it
        // right.
        if (isUp) {// 限定位置
            canClick = false;
            distance = xStart - x;
            frame = 0;
            // y is fixed once here so that only x animates.
            windowManagerParams.y = (int) (y - mTouchY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MOVE_SLOWLY);//实现恒定动画
                }
            }, FREQUENCY);
        } else {
            // Dragging keeps the touch offset so the grabbed point stays under the finger.
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            // 按照参数更新此View在Window中的位置
            windowManager.updateViewLayout(FloatView.this, windowManagerParams);
        }
    }

    /**
     * Does not cancel a previous timer. ACTION_DOWN cancels all stages before ACTION_UP calls this
     * again.
     */
    public void startTimerCount() {
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!isTouch && !isCancel) {
                    handler.sendEmptyMessage(KEEP_TO_SIDE);
                }
            }
        };
        // Fires once after 2 s. KEEP_TO_SIDE is dropped if a finger is down or the stage was
        // cancelled in the meantime.
        timer.schedule(timerTask, 2000);
    }

    /**
     * Null checks make a call with nothing pending only set the flag.
     */
    public void cancelTimerCount() {
        isCancel = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void startYinyingTimerCount() {
        isYinyingcancel = false;
        yinyingTimer = new Timer();
        yinyingTask = new TimerTask() {

            @Override
            public void run() {
                if (!isYinyingcancel) {
                    handler.sendEmptyMessage(YINYING_MODLE);
                }
            }
        };
        // Third stage: the shadow image, 1 s after the half image.
        yinyingTimer.schedule(yinyingTask, 1000);
    }

    public void cancelYinyingTimerCount() {
        isYinyingcancel = true;
        if (yinyingTimer != null) {
            yinyingTimer.cancel();
            yinyingTimer = null;
        }
        if (yinyingTask != null) {
            yinyingTask.cancel();
            yinyingTask = null;
        }
    }

    public void startSecondTimerCount() {
        isSecondCancel = false;
        secondTimer = new Timer();
        secondTask = new TimerTask() {

            @Override
            public void run() {
                if (!isSecondCancel) {
                    handler.sendEmptyMessage(HIDE);
                }
            }
        };
        // Second stage: the half image, 600 ms after darkening.
        secondTimer.schedule(secondTask, 600);
    }

    public void cancelSecondTimerCount() {
        isSecondCancel = true;
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        if (secondTask != null) {
            secondTask.cancel();
            secondTask = null;
        }
    }

    /**
     * Reapplies the half image while hidden so a changed dot state shows. If the shadow image is
     * showing at that moment, it is replaced by the half image.
     */
    public void refreshRedDot() {
        if (isHide2)
            setHalfImage();
    }
}
