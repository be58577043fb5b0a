package com.pridalor.nm.model.cardshome.vendotiShopping;

import com.pridalor.nm.model.cardshome.CardTile;

/**
 * The "ORDERS" tile of the shopping card.
 */
public class OrdersVendoti extends CardTile {
}
