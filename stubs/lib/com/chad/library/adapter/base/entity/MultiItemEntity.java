// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the registries don't
// serve: a list row that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
