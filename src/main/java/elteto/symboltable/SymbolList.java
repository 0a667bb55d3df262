/*
 * Insertion-ordered map from names to symbols, scopes or type declarations.
 */
package elteto.symboltable;

import java.util.LinkedHashMap;

public class SymbolList extends LinkedHashMap<String, Object> {
}
