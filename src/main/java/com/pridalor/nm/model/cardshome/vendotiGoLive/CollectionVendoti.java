package com.pridalor.nm.model.cardshome.vendotiGoLive;

import com.pridalor.nm.model.cardshome.CardTile;

/**
 * The "COLLECTION" tile of the go-live card.
 */
public class CollectionVendoti extends CardTile {
}
