package com.dorsanex.model2;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Keeps items of one MucusFertility type: add removes the items of every other type.
 */
public class MucusSet {
	
	private Set<CervicalMucus> items = new HashSet<CervicalMucus>();
	
	/**
	 * Reports the type of whichever item the HashSet yields first. This stands for the whole set
	 * because add keeps one type. An empty set gives null.
	 */
	public MucusFertility getFirstType() {
		for (CervicalMucus item : items) {
			return item.getFertility();
		}
		return null;
	}
	
    public boolean isNotEmpty() {
    	
    	return items.size() > 0;
    }
	
	/**
	 * On an empty set this is true only for a null argument.
	 */
	public boolean isType(MucusFertility mcus) {
		return mcus == getFirstType(); 
	}
    
	public boolean contains(CervicalMucus mcus) {
		if (items.contains(mcus)) {
			return true;
		} else {
			return false;
		}
	}
	
	// unset all members of the class
	public void removeType(MucusFertility mcus) {		
		// Removal goes through getAllowedMucus, while addType adds getStrictMucus.
		for (CervicalMucus item : mcus.getAllowedMucus()) {
			remove(item);
		}
	}
	
	public void remove(CervicalMucus mcus) {
		items.remove(mcus);
	}

    public MucusSet() {    	
    }
    
    // adds all member of the class
	public void addType(MucusFertility mcus) {
		for (CervicalMucus item : mcus.getStrictMucus()) {
			add(item);
		}
	}

    public MucusSet(String s) { 
    	this();
        if (s == null) s = "";        
        // "(" and ")" both act as delimiters, so "(A)(B)" yields A and B. Null or empty text gives
        // an empty set. A token that is not a CervicalMucus name makes valueOf throw
        // IllegalArgumentException.
        StringTokenizer st = new StringTokenizer(s, "()");
        while (st.hasMoreTokens()) {
            String face = st.nextToken();
            add(CervicalMucus.valueOf(face));   
        }  
         
    }
    
    public void add(CervicalMucus mcus) {
    	// An item already present leaves the set as it is, and the clearing of other types is
    	// skipped.
    	if (!contains(mcus)) {
    		items.add(mcus);
    		// clear conflicting types
    		MucusFertility type = mcus.getFertility();
    		// Every type other than the new item's type has its allowed items removed.
    		for (MucusFertility x : MucusFertility.values()) {
    			if (x != type) {
    				removeType(x);
    			}
    		}
    	}
    }
    
    // removes the old type and adds the new type, including all constituent mcuss
	public void setType(MucusFertility mcus) {
		// If the set already holds this type, it is removed and not added back. Calling setType(A)
		// twice therefore empties the A items, while setType(B) on an A set replaces them with
		// B's.
		MucusFertility oldt = getFirstType();
		if (oldt != null) {
			removeType(oldt);			
		}
		if ((oldt == null) || ((oldt != null) && (oldt != mcus))) {
			addType(mcus);
		}
	}
    
    public void toggle(CervicalMucus item) {
    	if (contains(item)) {
    		remove(item);
    	} else {
    		add(item);
    	}
    }
    

    /**
     * The text follows HashSet order, so the same items can give a different order, and the string
     * constructor reads any order.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        for (CervicalMucus item : items) {
        	result.append("(").append(item.toString()).append(")");
        }
        return result.toString();
    }
    
}
