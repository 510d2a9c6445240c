// Stand-in for com.bigkoo.alertview.AlertView: an alert or action sheet built in code on a Dialog.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Draws the alert or sheet on a full-screen translucent Dialog with no show or dismiss animation,
 * whereas the library adds its view to the activity's content view and animates it in and out.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout box;
    private final LinearLayout extContainer;
    private final OnItemClickListener onItemClickListener;

    /**
     * Buttons: destructive ones first, then the others, numbered 0.. in that order; cancel is -1.
     * Any button click tells the listener, then closes the view. Back closes it too.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        box.setBackground(background);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM);
        boxParams.leftMargin = boxParams.rightMargin = dp(style == Style.Alert ? 40 : 10);
        if (style == Style.ActionSheet) {
            boxParams.bottomMargin = dp(10);
        }
        root.addView(box, boxParams);

        if (title != null) {
            TextView titleView = text(title, 18, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(titleView);
        }
        if (msg != null) {
            box.addView(text(msg, 15, Color.DKGRAY));
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        box.addView(extContainer);

        int count = (destructive == null ? 0 : destructive.length) + (others == null ? 0 : others.length) + (cancel == null ? 0 : 1);
        LinearLayout buttons = new LinearLayout(context);
        // Cancel goes on the left of a button row, or below the other entries of a column.
        boolean row = style == Style.Alert && count <= 2;
        buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        box.addView(buttons);
        if (cancel != null && row) {
            addButton(buttons, cancel, Color.GRAY, -1);
        }
        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                addButton(buttons, item, Color.RED, position++);
            }
        }
        if (others != null) {
            for (String item : others) {
                addButton(buttons, item, 0xFF007AFF, position++);
            }
        }
        if (cancel != null && !row) {
            addButton(buttons, cancel, Color.GRAY, -1);
        }
        dialog.setContentView(root);
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), dp(12), dp(12), dp(12));
        return view;
    }

    private void addButton(LinearLayout buttons, String label, int color, final int position) {
        TextView button = text(label, 17, color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        boolean row = buttons.getOrientation() == LinearLayout.HORIZONTAL;
        buttons.addView(button, new LinearLayout.LayoutParams(row ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, row ? 1 : 0));
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public AlertView addExtView(View extView) {
        extContainer.addView(extView);
        return this;
    }

    public void setMarginBottom(int marginBottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
        params.bottomMargin = marginBottom;
        box.setLayoutParams(params);
    }

    public AlertView setOnDismissListener(final OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(d -> onDismissListener.onDismiss(AlertView.this));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
