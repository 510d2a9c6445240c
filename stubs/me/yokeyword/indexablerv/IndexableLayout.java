// Stand-in for me.yokeyword.indexablerv.IndexableLayout: the grouped list of an IndexableAdapter with a letter bar to jump by.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndexableLayout extends FrameLayout {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout letterBar;
    private IndexableAdapter<?> adapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        letterBar = new LinearLayout(context);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        addView(letterBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setAdapter(IndexableAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.onRowsChanged = this::showLetters;
        recyclerView.setAdapter(adapter.rowAdapter);
        showLetters();
    }

    // One letter per group; tapping it brings the group's title row to the top.
    private void showLetters() {
        letterBar.removeAllViews();
        for (int i = 0; i < adapter.rows.size(); i++) {
            Object row = adapter.rows.get(i);
            if (row instanceof String) {
                final int position = i;
                TextView letter = new TextView(getContext());
                letter.setText((String) row);
                letter.setTextColor(Color.GRAY);
                letter.setTextSize(12);
                letter.setPadding(12, 2, 12, 2);
                // Letters answer taps only, with no overlay and no sticky title row, whereas the
                // library's bar follows a finger sliding along it.
                letter.setOnClickListener(v -> layoutManager.scrollToPositionWithOffset(position, 0));
                letterBar.addView(letter);
            }
        }
    }
}
