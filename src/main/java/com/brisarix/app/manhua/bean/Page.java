/*
 * Holds one page image address from a loadPages window.
 */
package com.brisarix.app.manhua.bean;

public class Page {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
