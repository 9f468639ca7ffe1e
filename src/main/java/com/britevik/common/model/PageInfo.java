package com.britevik.common.model;

/**
 * Paging of a list answer: the page that was asked for, its size and how many items there are in
 * all.
 */
public class PageInfo {
    public int pageIndex;
    public int pageSize;
    public int total;
}
