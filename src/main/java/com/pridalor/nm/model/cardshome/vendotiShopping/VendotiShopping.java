/*
 * Gson model for a shopping card made of a footer and three sections under the upper-case keys
 * "SHOP", "ORDERS" and "SHARE". Every field carries @Expose, so it deserializes the same with or
 * without Gson's expose-only filtering, and any missing key leaves its field null.
 */
package com.pridalor.nm.model.cardshome.vendotiShopping;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;

public class VendotiShopping {

    @Expose
    @SerializedName("Footer")
    private FooterCards footer;

    /**
     * Each section binds to its own model type, so a section whose JSON shape differs from that
     * type's fields deserializes with those fields empty.
     */
    @Expose
    @SerializedName("SHOP")
    private ShopVendoti shop;

    @Expose
    @SerializedName("ORDERS")
    private OrdersVendoti orders;

    @Expose
    @SerializedName("SHARE")
    private ShareVendoti share;



    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public ShopVendoti getShop() {
        return shop;
    }

    public void setShop(ShopVendoti shop) {
        this.shop = shop;
    }

    public OrdersVendoti getOrders() {
        return orders;
    }

    public void setOrders(OrdersVendoti orders) {
        this.orders = orders;
    }



    public ShareVendoti getShare() {
        return share;
    }

    public void setShare(ShareVendoti share) {
        this.share = share;
    }
}
