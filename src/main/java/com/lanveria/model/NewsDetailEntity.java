/*
 * Pairs a code string with one NewsEntity in data. Both fields are serialized with it, so
 * NewsEntity must stay Serializable.
 */
package com.lanveria.model;

import java.io.Serializable;

public class NewsDetailEntity implements Serializable{
    /**
     * Fixed serialVersionUID, so serialized data from this class stays readable only while this
     * value stays the same.
     */
    private static final long serialVersionUID = -5243865489697449032L;
    String code;
    NewsEntity data;
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public NewsEntity getData() {
        return data;
    }
    public void setData(NewsEntity data) {
        this.data = data;
    }
   
}
