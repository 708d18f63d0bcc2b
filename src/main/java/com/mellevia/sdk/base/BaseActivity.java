/*
 * getView resolves a view id from its resource name through ViewUtil at runtime, so lookups use
 * names instead of compiled id constants.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * SDK 页面基类:按资源名查找控件
 */
public class BaseActivity extends Activity {

    public View getView(String idName) {
        return findViewById(ViewUtil.getIdRs(this, idName));
    }
}
