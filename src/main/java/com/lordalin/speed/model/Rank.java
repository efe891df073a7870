/*
 * Holds one rank tier: a category plus a point limit, level and wanted value, which callers may
 * set through the wider constructors. Fields not passed stay 0.
 */
package com.lordalin.speed.model;

import com.lordalin.speed.enums.Category;

public class Rank {
    public Category category;
    public int limit;
    public int level;
    public int wanted;

    public Rank(Category category) {
        this.category = category;
    }

    public Rank(Category category, int limit) {
        this.category = category;
        this.limit = limit;
    }

    public Rank(Category category, int limit, int level, int wanted){
        this.category = category;
        this.limit = limit;
        this.level = level;
        this.wanted = wanted;
    }

    @Override
    public String toString() {
        return category.toString();
    }
}
