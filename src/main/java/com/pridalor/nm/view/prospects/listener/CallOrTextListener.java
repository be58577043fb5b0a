/*
 * Callback interface that hands a phone string and an integer list type to its implementer.
 */
package com.pridalor.nm.view.prospects.listener;

public interface CallOrTextListener {
    void selectedItem(String phone, int listType);
}
