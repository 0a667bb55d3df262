/*
 * Walks a parsed model and fills a fresh SymbolTable. It builds a root scope for global
 * declarations, one scope per template and function, one scope for each block that declares
 * locals, and finally a system scope. Each visit opens its scope with addScope and closes it with
 * endScope, so declarations land in whichever scope is current.
 */
package elteto.symboltable;

import elteto.ast.ASTNode;

import org.antlr.runtime.tree.CommonTree;

public class SymbolTableVisitor {

    private SymbolTable symbolTable = null;

    public SymbolTable getSymbolTable(ASTNode.UppaalXmlFile model) {
        symbolTable = new SymbolTable();
        // Stored in a static field, so each call replaces the table that ASTNode holds.
        ASTNode.symbolTable = symbolTable;

        symbolTable.addScope(new Scope(SymbolTable.INIT_SCOPE, true, model.getScopeId(), model));
        visitDeclList(model.getGlobalDeclarations());
        for (ASTNode.Template template : model.getTemplates()) {
            visitTemplate(template);
        }
        // Added while the init scope is current and never ended, so it becomes a child of the init
        // scope rather than of the last template.
        symbolTable.addScope(new Scope(SymbolTable.SYSTEM_SCOPE, true, model.getSystemDeclarations().getScopeId(), model.getSystemDeclarations()));
        visitDeclList(model.getSystemDeclarations().getDeclarations());
        return symbolTable;
    }

    private void visitTemplate(ASTNode.Template template) {
        TemplateScope scope = new TemplateScope(template.getName(), true, template.getScopeId(), template);
        symbolTable.addScope(scope);

        ASTNode.ParamList pList = template.getParameters();

        if (pList != null) {
            for(ASTNode.Param param:pList){
                scope.addParameter(param.getName(), param);
            }
        }
        // Runs after the parameters are registered, so both share the template scope.
        visitDeclList(template.getDeclarations());
        symbolTable.endScope();

    }

    /**
     * Descends the statement tree recursively. Only blocks with local variables get their own
     * scope; blocks without them reuse the enclosing scope and have their statements visited
     * directly.
     */
    private void visit(CommonTree tree) {
        if (tree.getChildCount() > 0) {
            for (Object child:tree.getChildren()) {
                if (child instanceof ASTNode.Block) {
                    ASTNode.Block block = (ASTNode.Block)child;
                    ASTNode.VarDeclList localVars = block.getVarDeclList();
                    if (localVars != null) {
                        Scope blockScope = new Scope("block", false, block.getScopeId(),block);
                        symbolTable.addScope(blockScope);
                        for (ASTNode.VarDecl varDecl :localVars) {
                            for (ASTNode.VarDef varDef: varDecl.getVarDefList()) {
                                symbolTable.addDecl(varDef.getName(), varDecl.getVarType());
                            }
                        }

                        visit(block.getStatements());
                        symbolTable.endScope();
                    } else {
                        visit(block.getStatements());
                    }
                } else {
                    visit((CommonTree) child);
                }
            }
        }
    }

    private void visitDeclList(ASTNode.DeclList declList) {
        // A null list is accepted and adds nothing.
        if (declList == null) return;
        // Each name in a typedef gets its own clone of the original type, with that name's array
        // dimensions appended. For example, typedef int A[3], B; gives A an array type and B plain
        // int.
        if (declList.getTypeDefList() != null) {
            for (ASTNode.TypeDef typeDef :declList.getTypeDefList()) {
                ASTNode.DeclType ot = typeDef.getOriginalType();
                for (ASTNode.VarDef v : typeDef.getVarDefList()) {
                    ASTNode.DeclType c = ot.clone();
                    if (v.getArrayDecl() != null) {
                        c.addChild(v.getArrayDecl());
                    }
                    symbolTable.currentScope.addTypeDef(v.getName(), c);
                }
            }
        }
        if (declList.getFunctionList() != null) {
            for (ASTNode.Function function:declList.getFunctionList()) {
                // The function's own scope is built and closed before its name is declared in the
                // enclosing scope.
                visitFunction(function);
                symbolTable.addDecl(function.getId(), function);
            }
        }
        if (declList.getVarDeclList() != null) {
            for (ASTNode.VarDecl varDecl :declList.getVarDeclList()) {
                for (ASTNode.VarDef varDef: varDecl.getVarDefList()) {
                    // Each variable maps to the declared type it shares with the other names of
                    // the same declaration.
                    symbolTable.addDecl(varDef.getName(), varDecl.getVarType());
                }


            }
        }
    }

    private void visitFunction(ASTNode.Function f) {

        // Locals of the function's outermost block go straight into this scope, so parameters and
        // those locals share one level.
        FunctionScope funcScope = new FunctionScope(f.getName(), false, f.getScopeId(), f);
        symbolTable.addScope(funcScope);

        ASTNode.ParamList pList = f.getParameters();
        for(ASTNode.Param param:pList){
            funcScope.addParameter(param.getName(), param);
        }
        ASTNode.VarDeclList localVars = f.getStatementBlock().getVarDeclList();
        if (localVars != null) {
            for (ASTNode.VarDecl varDecl :localVars) {
                for (ASTNode.VarDef varDef: varDecl.getVarDefList()) {
                    symbolTable.addDecl(varDef.getName(), varDecl.getVarType());
                }
            }
        }
        visit(f.getStatementBlock().getStatements());
        symbolTable.endScope();
    }
}
