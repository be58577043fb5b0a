package com.pridalor.nm.model;

/**
 * Paging, search, filter and sort of a member list request (MembersMessage). The id "-1" asks
 * for a paged list; clearModel() goes back to the first page with no search or filter.
 */
public class LazyModel {

    private String id = "-1";
    private String search = "";
    private String filter = "";
    private int sort = 0;
    private int startIndex = 0;

    public String getId() {
        return id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void clearModel() {
        id = "-1";
        search = "";
        filter = "";
        sort = 0;
        startIndex = 0;
    }
}
