package com.lorredex.navad.data.model.home;

import java.io.Serializable;

/**
 * A slider item: image URL, caption and the link it opens.
 */
public class Slide implements Serializable {

    private String img;
    private String title;
    private String url;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
