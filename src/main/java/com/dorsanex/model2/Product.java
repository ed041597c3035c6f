/*
 * A product row with a product id, named by two table columns and copied by shallow clone.
 */
package com.dorsanex.model2;

public class Product implements Cloneable {
    public final static String[] COLUMN_NAMES = new String[] { "pk", "productid" };

    public Product() {

    }

    /**
     * Returns a shallow clone that shares the productId string, or null if clone() throws.
     */
    public Product copy() {
        try {
            return (Product)clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private String productId;

    public void setPk(long pk) {

    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
