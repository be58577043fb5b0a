package com.pridalor.nm.model.cardshome.vendotiGoLive;

import com.pridalor.nm.model.cardshome.CardTile;

/**
 * The "VIDEO" tile of the go-live card.
 */
public class VideoVendoti extends CardTile {
}
