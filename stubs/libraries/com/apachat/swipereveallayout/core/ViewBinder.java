// Stand-in for the swipe-reveal-layout library's ViewBinder (com.apachat, not served): keeps the open/closed state of
// SwipeLayouts by an id across RecyclerView recycling, restores it on bind, closes a layout by id, and, with
// setOpenOnlyOne, closes the other bound layouts when one opens.
package com.apachat.swipereveallayout.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewBinder {
    private final Map<String, SwipeLayout> layouts = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeLayout layout, String id) {
        Iterator<Map.Entry<String, SwipeLayout>> it = layouts.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == layout) {
                it.remove();
            }
        }
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener((l, opened) -> {
            if (opened) {
                openIds.add(id);
                if (openOnlyOne) {
                    closeOthers(id);
                }
            } else {
                openIds.remove(id);
            }
        });
    }

    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    private void closeOthers(String id) {
        List<String> others = new ArrayList<>(openIds);
        others.remove(id);
        for (String other : others) {
            closeLayout(other);
        }
    }
}
