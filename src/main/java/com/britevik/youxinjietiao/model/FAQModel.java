package com.britevik.youxinjietiao.model;

/**
 * One FAQ entry: its title and its contents as HTML.
 */
public class FAQModel {

    private String title;
    private String contents;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
