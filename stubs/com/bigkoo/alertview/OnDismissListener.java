// Stand-in for AlertView's OnDismissListener: told when the AlertView closes.
package com.bigkoo.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
