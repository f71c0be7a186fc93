// Stand-in for the carrier one-key sign-in SDK: the delegate the auth page calls with the app's
// inflated layout; findViewById looks inside that layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View root;

    public abstract void onViewCreated(View view);

    /** Called by the auth page after it has inflated the registered layout. */
    public void attach(View view) {
        root = view;
        onViewCreated(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return root == null ? null : (T) root.findViewById(id);
    }
}
