/*
 * Function scope used for templates, with the same parameter and lookup behaviour.
 */
package elteto.symboltable;

import elteto.ast.ASTNode;

public class TemplateScope extends FunctionScope {


    public TemplateScope(String name, boolean global, int scopeId, ASTNode node) {
        super(name, global, scopeId, node);
    }
}
