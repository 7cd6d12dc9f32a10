/*
 * Holds a count and a list of TimePieceBean spans, with plain accessors and a toString for
 * logging. The count is stored separately and is not kept in step with the list size.
 */
package com.melvibex.melvibex.model;

import java.util.List;

public class RecordInfoBean {

    private int count;
    private List<TimePieceBean> items;

    public int getCount() {
        return count;
    }

    public List<TimePieceBean> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List<TimePieceBean> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RecordInfoBean{" +
                "count=" + count +
                ", items=" + items +
                '}';
    }
}
