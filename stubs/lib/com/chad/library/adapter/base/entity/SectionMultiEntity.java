// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the registries don't
// serve: a section row whose item rows also carry a view type (the subclass implements
// MultiItemEntity).
package com.chad.library.adapter.base.entity;

public class SectionMultiEntity<T> extends SectionEntity<T> {
    public SectionMultiEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionMultiEntity(T t) {
        super(t);
    }
}
