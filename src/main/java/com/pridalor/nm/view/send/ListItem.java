package com.pridalor.nm.view.send;

import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;

/**
 * One option of the share-method list (ListOptionsShareAdapter): its label, optional sub label and
 * icon, its index in the list and whether it is the selected one.
 */
public class ListItem {
    private String label;
    private SelectableListAdapter.ListItemSubLabel subLabel;
    private SelectableListAdapter.ListItemIcons drawable;
    private int index;
    private boolean selected;

    public ListItem(String label, SelectableListAdapter.ListItemSubLabel subLabel, SelectableListAdapter.ListItemIcons drawable, int index, boolean selected) {
        this.label = label;
        this.subLabel = subLabel;
        this.drawable = drawable;
        this.index = index;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public SelectableListAdapter.ListItemIcons getDrawable() {
        return drawable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
