/*
 * Pairs a fixed TrackableItem owner with an Integer value that starts at 0.
 */
package com.dorsanex.model2;

public class ItemHolder {

    private TrackableItem owner;
    private Integer value;	
    
    public ItemHolder(TrackableItem owner) {
    	this.owner = owner;
    	this.value = 0;
    }


    public TrackableItem getOwner() {
    	return owner;
    }
    
    public Integer getValue() {
    	return value;
    }
    
    /**
     * This takes null, so getValue can return null afterwards.
     */
    public void setValue(Integer value) {
    	this.value = value;
    }
    
}
