/*
 * Generic callback that hands the clicked item, of any type T, to its listener.
 */
package com.nordemex.bangbang.listener;

public interface OnItemClickListener<T> {
    void onItemClick(T t);
}
