/*
 * Returning true from onSelected lets the adapter select the tapped option.
 */
package com.pridalor.nm.view.send.listener;

import com.pridalor.nm.view.send.ListItem;

public interface ListOptionsShareAdapterListener {
    boolean onSelected(int index,  ListItem listItem);
}
