/*
 * Declares a pairwise order test with separate before and after checks.
 */
package app.rescue;

public interface Ordering {
    
    boolean precedes(Ordering other);
    
    boolean follows(Ordering other);
}
