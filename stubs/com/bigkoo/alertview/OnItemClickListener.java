// Stand-in for AlertView's OnItemClickListener: position -1 is the cancel button, 0.. the other buttons in order.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
