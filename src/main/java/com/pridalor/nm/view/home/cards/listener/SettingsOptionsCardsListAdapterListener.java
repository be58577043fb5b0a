/*
 * Callback contract for a settings list adapter: reports a reordered menu-option list and a switch
 * toggled at a position.
 */
package com.pridalor.nm.view.home.cards.listener;

import com.pridalor.nm.helper.Branding;

import java.util.ArrayList;

public interface SettingsOptionsCardsListAdapterListener {

    public void onRowMoved(ArrayList<Branding.MenuOption> list);

    public void ChangeSwitch(Integer position, boolean isChecked);

}
