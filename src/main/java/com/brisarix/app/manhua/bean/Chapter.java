/*
 * Pairs a chapter's title with the address of its first page, such as SITE/page5520_1/1.html,
 * which loadPages and fetchText take.
 */
package com.brisarix.app.manhua.bean;

public class Chapter {

    private String episode;
    private String url;

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
