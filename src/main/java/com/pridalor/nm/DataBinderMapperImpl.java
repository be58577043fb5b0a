/*
 * Answers the data-binding runtime's questions about layout ids, layout tags and property ids, and
 * names two library mappers to consult as well. Both layout tables are empty, so layout lookups
 * give null or 0. The property table turns ids 0 to 12 into the names in BR. Each nested holder
 * fills its table in a static initializer, which runs the first time that table is read.
 */
package com.pridalor.nm;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get yields 0 for a missing key, and this table has no entries, so every
        // layout id returns null here.
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0) {
            return null;
        }
        if (view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Checked before views[0] is read, so a null or empty array returns null instead of
        // throwing.
        if (views == null || views.length == 0) {
            return null;
        }
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0) {
            return null;
        }
        if (views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The map holds no entries, so any non-null tag also ends at 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        if (tmpVal != null) {
            return tmpVal.intValue();
        }
        return 0;
    }

    
    @Override
    public String convertBrIdToString(int localId) {
        // Example: 5 gives "message"; an id outside 0 to 12 gives null, the SparseArray default
        // for a missing key.
        return InnerBrLookup.sKeys.get(localId);
    }

    
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new list and new mapper instances are built on each call; capacity 2 fits the two
        // mappers added below.
        ArrayList<DataBinderMapper> mapping = new ArrayList<>(2);
        mapping.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        mapping.add(new com.sendbird.uikit.DataBinderMapperImpl());
        return mapping;
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys;

        private InnerLayoutIdLookup() {
        }

        static {
            HashMap<String, Integer> result = new HashMap<>(0);
            sKeys = result;
        }
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys;

        private InnerBrLookup() {
        }

        static {
            // Entries must stay in step with the constants in BR, number for number.
            SparseArray<String> result = new SparseArray<>(13);
            sKeys = result;
            result.put(0, "_all");
            result.put(1, "channel");
            result.put(2, "emoji");
            result.put(3, "enabled");
            result.put(4, "highlightInfo");
            result.put(5, "message");
            result.put(6, "messageGroupType");
            result.put(7, "messageList");
            result.put(8, "reaction");
            result.put(9, "selected");
            result.put(10, "user");
            result.put(11, "userInfo");
            result.put(12, "vm");
        }
    }
}
