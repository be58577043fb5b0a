/*
 * Seven constants naming actions on a member; no behavior is attached.
 */
package com.pridalor.nm.view.prospects;

public enum MemberActions {
    CHANGE_STATE,
    DELETE_MEMBER,
    SHOW_DETAILS,
    SHOW_SHARE,
    CHECK,
    SET_FOLLOW_UP,
    CHANGED_SELECTED_POS
}
