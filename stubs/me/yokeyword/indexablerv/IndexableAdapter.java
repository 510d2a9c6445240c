// Stand-in for me.yokeyword.indexablerv.IndexableAdapter: rows grouped under index letters, each group under a title row.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface OnItemContentClickListener<T> {
        /** originalPosition: index in the list given to setDatas; currentPosition: row shown, titles included. */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;

    /** Shown rows: an index letter (String) for a title, or the original position (Integer) of an entity. */
    final List<Object> rows = new ArrayList<>();
    /** Set by IndexableLayout to rebuild its letter bar. */
    Runnable onRowsChanged;
    private List<T> datas = new ArrayList<>();
    private OnItemContentClickListener<T> contentClickListener;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    /** Groups the entities by index letter, A to Z then "#", keeping their order within a letter. */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        List<Integer> order = new ArrayList<>();
        final List<String> letters = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            order.add(i);
            letters.add(indexLetter(datas.get(i).getFieldIndexBy()));
        }
        // Entities sharing a letter keep their given order, whereas the library orders them by
        // their full pinyin.
        Collections.sort(order, (a, b) -> sortKey(letters.get(a)).compareTo(sortKey(letters.get(b))));
        rows.clear();
        String current = null;
        for (Integer i : order) {
            if (!letters.get(i).equals(current)) {
                current = letters.get(i);
                rows.add(current);
            }
            rows.add(i);
        }
        rowAdapter.notifyDataSetChanged();
        if (onRowsChanged != null) {
            onRowsChanged.run();
        }
    }

    private static String sortKey(String letter) {
        return "#".equals(letter) ? "[" : letter;
    }

    private static String indexLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = name.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    final RecyclerView.Adapter<RecyclerView.ViewHolder> rowAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && contentClickListener != null) {
                    int original = (Integer) rows.get(position);
                    contentClickListener.onItemClick(v, original, position, datas.get(original));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                onBindTitleViewHolder(holder, (String) row);
            } else {
                onBindContentViewHolder(holder, datas.get((Integer) row));
            }
        }
    };
}
