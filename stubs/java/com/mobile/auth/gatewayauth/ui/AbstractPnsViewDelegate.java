// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /** Set by the helper to the inflated layout before onViewCreated. */
    public void setRootView(View view) {
        rootView = view;
    }

    /** Looks inside the inflated layout; null before it exists. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
