/*
 * Splits a non-empty list into fixed-size pages: the constructor computes the page count once, and
 * getPagedList returns one page as a subList view of the original list.
 */
package com.ly.buildhome.util;

import java.util.Collections;
import java.util.List;

public class ListPageUtil<T> {
    private List<T> data;
    private int pageSize;
    private int pageCount;

    public ListPageUtil(List<T> data, int pageSize) {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("数据不存在！");
        }

        this.data = data;
        this.pageSize = pageSize;
        // Rounds up: 10 items with pageSize 3 gives 10/3 = 3, and the remainder 1 adds a fourth
        // page.
        pageCount = data.size() / pageSize;
        if ((data.size()) % pageSize != 0) {
            pageCount++;
        }
    }

    /**
     * Pages are zero-based; a start past the end gives an empty list, and the last page is
     * clipped, so page 3 of 10 items is [9, 10).
     */
    public List<T> getPagedList(int pageNum) {
        int fromIndex = pageNum * pageSize;
        if (fromIndex >= data.size()) {
            return Collections.emptyList();//起始位置超出数据范围时返回空列表
        }
        int toIndex = (pageNum + 1) * pageSize;
        if (toIndex >= data.size()) {
            toIndex = data.size();
        }
        List<T> list = data.subList(fromIndex, toIndex);
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List getData() {
        return data;
    }

    public int getPageCount() {
        return pageCount;
    }
}
