/*
 * Two-value selection state, SELECTED or UNSELECTED, with no fields or methods.
 */
package com.pridalor.nm.view.send;

enum State {

    SELECTED, UNSELECTED
}
