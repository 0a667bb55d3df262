/*
 * Scope that also keeps parameters. A name resolves here when it is among the parameters or the
 * local declarations, and otherwise the search moves on to the parent scope.
 */
package elteto.symboltable;

import elteto.ast.ASTNode;

public class FunctionScope extends Scope {


    public FunctionScope(String name, boolean global, int scopeId, ASTNode node) {
        super(name, global, scopeId, node);
    }

    SymbolList parameters = new SymbolList();

    public void addParameter(String id, Object symbol) {
        this.parameters.put(id, symbol);
    }

    public SymbolList getParameters() {
        return parameters;
    }

    @Override
    public int findScopeId(String id) {
        // Parameters count as local here, so they shadow outer names just as declarations do.
        if (!decls.containsKey(id) && !parameters.containsKey(id)) {
            return parent.findScopeId(id);
        } else {
            return this.id;
        }
    }
}
