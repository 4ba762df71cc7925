/*
 * Search and flattening are handed to each page in list order, so the tree is walked depth-first.
 */
package com.velralia.util.libwizardpager.model;

import java.util.ArrayList;

/**
 * Ordered list of pages, searched and flattened page by page.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

    public PageList(Page... pages) {
        for (Page page : pages) {
            add(page);
        }
    }

    @Override
    public Page findByKey(String key) {
        // Returns the first page whose key matches, searching into branch pages as it goes, or
        // null when nothing matches or the list is empty.
        for (Page page : this) {
            Page found = page.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) {
            page.flattenCurrentPageSequence(dest);
        }
    }
}
