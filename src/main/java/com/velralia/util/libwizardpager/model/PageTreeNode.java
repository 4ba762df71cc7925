package com.velralia.util.libwizardpager.model;

import java.util.ArrayList;

/**
 * Interface that defines a Tree sequence of {@link Page}
 */
public interface PageTreeNode {

    /**
     * Find node in form tree by key
     *
     * @param key
     * @return matched node
     */
    Page findByKey(String key);

    /**
     * Flatten the current page sequence from tree arrangement to sequence
     *
     * @param dest, where store flatten sequence
     */
    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
