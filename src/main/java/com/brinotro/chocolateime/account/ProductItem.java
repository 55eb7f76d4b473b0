/*
 * Implements ProductInfo with settable fields for a product's id, price, discount, image and
 * purchase and sale flags, and derives the charged price and whether a purchase is still needed.
 */
package com.brinotro.chocolateime.account;

public class ProductItem implements ProductInfo {
	private String productId;
	private int price;
	private int discount;
	private boolean bought;
	private boolean forSale;
	private String imageUrl;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	@Override
	public int getPrice() {
		return price;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	@Override
	public int getDiscount() {
		return discount;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
	}

	@Override
	public boolean isBought() {
		return bought;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public int getCurrentPrice() {
		// discount counts tenths of the full price: price 100 with discount 8 gives 80, and 15
		// with 7 gives 10.5, truncated to 10. A discount of 0 gives 0.
		return (int) (price * discount / 10.0);
	}

	@Override
	public boolean needBuy() {
		// Items priced 0 or below never need buying, whatever bought says.
		return price > 0 && !bought;
	}

	public void setForSale(boolean forSale) {
		this.forSale = forSale;
	}

	@Override
	public boolean isForSale() {
		return forSale;
	}

}
