/*
 * Holds one image's two URLs, spic for the thumbnail and pic for the full image, both read through
 * getters only.
 */
package com.lanveria.model;

import java.io.Serializable;

public class ImgsEntity implements Serializable{
    private static final long serialVersionUID = 8893067205571924313L;
    String spic;
    String pic;

    public String getSpic() {
        return spic;
    }

    public String getPic() {
        return pic;
    }
}
