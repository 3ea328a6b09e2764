/*
 * Holds two shared marker constants, named NONE and PENDING, each built with the same second
 * argument.
 */
package app.flow;

public abstract class LoadStates {

    public static final androidx.browser.trusted.b_2 noneState = new androidx.browser.trusted.b_2("NONE", 3);
    public static final androidx.browser.trusted.b_2 pendingState = new androidx.browser.trusted.b_2("PENDING", 3);
}
