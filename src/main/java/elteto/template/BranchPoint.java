/*
 * Location subtype for branch points, constructible only inside this package.
 */
package elteto.template;

public class BranchPoint extends Location {

    BranchPoint(String name) {
        super(name);
    }

}
