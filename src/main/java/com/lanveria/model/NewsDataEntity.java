/*
 * Holds one page of news: the total page count and that page's entries. Both are read through
 * getters only.
 */
package com.lanveria.model;

import java.io.Serializable;

public class NewsDataEntity implements Serializable{
    private static final long serialVersionUID = 3517640126813522817L;
    int totalPage;
    // Empty rather than null: some callers read list.length without a null check.
    NewsEntity[] list = new NewsEntity[0];

    public int getTotalPage() {
        return totalPage;
    }

    public NewsEntity[] getList() {
        return list;
    }
}
