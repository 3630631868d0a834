/*
 * Holds an image list reply: a code string and its ImgsEntity entries, with data defaulting to an
 * empty array.
 */
package com.lanveria.model;

import java.io.Serializable;

public class NewsImgEntity implements Serializable{
    private static final long serialVersionUID = -6032419871125406725L;
    String code;
    ImgsEntity[] data = new ImgsEntity[0];

    public String getCode() {
        return code;
    }

    public ImgsEntity[] getData() {
        return data;
    }
}
