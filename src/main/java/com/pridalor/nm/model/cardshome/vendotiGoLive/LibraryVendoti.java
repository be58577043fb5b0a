package com.pridalor.nm.model.cardshome.vendotiGoLive;

import com.pridalor.nm.model.cardshome.CardTile;

/**
 * The "LIBRARY" tile of the go-live card.
 */
public class LibraryVendoti extends CardTile {
}
