/*
 * Pairs a code string with a NewsDataEntity in data. Both are package-private fields and are
 * serialized along with the object.
 */
package com.lanveria.model;

import java.io.Serializable;

public class NewsListEntity implements Serializable{
    private static final long serialVersionUID = -4278664533978736055L;
    String code;
    NewsDataEntity data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public NewsDataEntity getData() {
        return data;
    }

    public void setData(NewsDataEntity data) {
        this.data = data;
    }
}
