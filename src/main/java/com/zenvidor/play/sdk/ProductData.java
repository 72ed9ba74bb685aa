/*
 * Immutable record of one product's ID, display price, currency code and price in micros, where
 * 990000 means 0.99; it has no accessors, so its values leave it only by serialization.
 */
package com.zenvidor.play.sdk;

/**
 * One product of the ProductList sent to Unity. Gson writes the fields under these names.
 */
public class ProductData {
    private final String productID;
    private final String price;
    private final String currencyCode;
    private final long priceAmountMicros;

    public ProductData(String productID, String price, String currencyCode, long priceAmountMicros) {
        this.productID = productID;
        this.price = price;
        this.currencyCode = currencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }
}
