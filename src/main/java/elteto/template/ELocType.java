/*
 * Kinds a location can have; new locations default to SIMPLE.
 */
package elteto.template;

public enum ELocType {
    SIMPLE,
    COMMITTED,
    URGENT,
    BRANCH_POINT
}
