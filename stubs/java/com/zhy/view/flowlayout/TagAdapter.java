// Stand-in for FlowLayout (com.zhy) TagAdapter: supplies one view per tag and the tags selected at first.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> datas;
    final Set<Integer> preselected = new HashSet<Integer>();
    TagFlowLayout owner;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public TagAdapter(T[] datas) {
        this(Arrays.asList(datas));
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Selects these positions; the layout showing this adapter rebuilds its tags. */
    public void setSelectedList(int... positions) {
        preselected.clear();
        if (positions != null) {
            for (int position : positions) {
                preselected.add(position);
            }
        }
        if (owner != null) {
            owner.reload();
        }
    }
}
