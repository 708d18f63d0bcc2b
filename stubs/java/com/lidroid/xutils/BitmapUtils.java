// Stand-in for the xUtils image loader (com.lidroid.xutils): only what the SDK's calls need.
// No network: display() shows a plain grey placeholder and tags the view with the url asked for.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }

    public void display(ImageView imageView, String url) {
        imageView.setImageDrawable(new ColorDrawable(0xFFCCCCCC));
        imageView.setTag(url);
    }
}
