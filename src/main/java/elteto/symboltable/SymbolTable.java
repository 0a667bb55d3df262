/*
 * Builds and navigates a scope tree. The first scope added becomes the global root, and each later
 * one becomes a child of the current scope and then the current scope itself. endScope steps back
 * to the parent, so each addScope must be paired with an endScope in nesting order.
 */
package elteto.symboltable;

public class SymbolTable {

    public static final String INIT_SCOPE = "$init";
    public static final String SYSTEM_SCOPE = "$system";

    public SymbolTable() {
    }

    public Scope globalDeclaration;
    /**
     * Set from a field that is still null at this point, so it stays null until the first
     * addScope.
     */
    public Scope currentScope = globalDeclaration;

    public void enterScope(int scopeId) {
        currentScope =  getScope(scopeId);
    }

    public void addScope(Scope node) {
        if (globalDeclaration == null) {
            currentScope = node;
            globalDeclaration = node;
        } else {
            node.setParent(currentScope);
            currentScope.addChild(node.getName(), node);
            currentScope = node;
        }
    }

    public void addDecl(String id, Object symbol) {
        currentScope.addDecl(id, symbol);
    }

    public void endScope() {
        if (currentScope != globalDeclaration) {
            currentScope = currentScope.getParent();
        }
    }

    public void reset() {
        currentScope = globalDeclaration;
    }

    public Scope getScope(int id) {
        return currentScope.getScope(id);
    }

    public Scope getScopeRecursively(int id) {
        return globalDeclaration.getScopeRecursively(id);
    }
}
