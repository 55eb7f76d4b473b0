/*
 * Contract for a purchasable item's sale and purchase status, id, image URL and prices.
 */
package com.brinotro.chocolateime.account;

public interface ProductInfo {
    boolean isForSale();

    String getProductId();

    String getImageUrl();

    boolean isBought();

    int getDiscount();

    int getPrice();

    int getCurrentPrice();

    boolean needBuy();
}
