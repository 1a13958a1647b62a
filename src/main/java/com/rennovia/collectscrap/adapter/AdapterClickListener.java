/*
 * Callback that receives a clicked list item, its view and its position.
 */
package com.rennovia.collectscrap.adapter;

import android.view.View;

public interface AdapterClickListener<T> {

    void onClick(T item, View view, int position);
}
