// Stand-in for org.angmarch.views.NiceSpinner: a text field that shows the chosen entry and offers the list when tapped.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

public class NiceSpinner extends TextView {

    private List<String> items;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showList());
    }

    /** Shows the first entry; picking one from the list shows it and tells the listener its position. */
    public void attachDataSource(List<String> items) {
        this.items = items;
        setText(items.isEmpty() ? "" : items.get(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void showList() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The list opens as a dialog and keeps every entry, whereas the library's drops down under
        // the field and leaves out the entry shown.
        new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    setText(items.get(which));
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(((AlertDialog) dialog).getListView(), null, which, which);
                    }
                })
                .show();
    }
}
