package com.solvalio.android.pdf.geometry;

/**
 * Ordered by child index first, then by the nested position.
 */
public class ChildPosition extends Position {
	Position child;
	
	 @Override
    public boolean isBefore(Position anotherPosition) {
	      if (anotherPosition != null) {
    	        if (anotherPosition instanceof ChildPosition) {
    	            ChildPosition p1 = (ChildPosition) anotherPosition;
    	            if (value < p1.value) return true;
    	            else if (value == p1.value) {
    	                // At an equal index with no nested position here, this counts as before
    	                // the other only when the other has a nested position.
    	                if (child != null)
    	                    return child.isBefore(p1.child);
    	                else if (p1.child != null) return true;
    	            }
    	            return false;
    	        } else return super.isBefore(anotherPosition);
	      }
	      return false;
	}

	@Override
    public String toString() {
	    if (child == null) return new String(value + "");
	    return new String(value + ", " + child);
	}
}
