package com.pridalor.nm.model.cardshome.vendotiShopping;

import com.pridalor.nm.model.cardshome.CardTile;

/**
 * The "SHOP" tile of the shopping card.
 */
public class ShopVendoti extends CardTile {
}
