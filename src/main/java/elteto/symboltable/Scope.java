/*
 * Node in a tree of scopes. Each node holds its own declarations, typedefs and named children, and
 * links back to its parent. Lookups of names, typedefs and child scopes start at one node and then
 * walk up through parents or down through children. Declarations and children keep insertion order
 * because they are SymbolLists.
 */
package elteto.symboltable;

import elteto.ast.ASTNode;

import java.util.Iterator;
import java.util.Map;

public class Scope {

    private boolean global = false;
    SymbolList decls = new SymbolList();
    /**
     * Children are keyed by name, so adding a second child with the same name replaces the first
     * in this map.
     */
    SymbolList children = new SymbolList();
    SymbolList typedefs = new SymbolList();

    private ASTNode node;

    public Scope(String name, boolean global, int scopeId, ASTNode astNode) {
        this.global = global;
        this.id = scopeId;
        this.name = name;
        setNode(astNode);
    }

    public void addChild(String name, Scope node) {
        this.children.put(name, node);
    }

    /**
     * Null at the root. findScope and isTypeDef stop there, while findScopeId and getTypeDef call
     * the parent without a null check.
     */
    protected Scope parent;

    public Scope getParent() {
        return parent;
    }

    public void setParent(Scope parent) {
        this.parent = parent;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addDecl(String id, Object symbol) {
        this.decls.put(id, symbol);
    }

    public Iterator<Map.Entry<String, Object>> declIterator() {
        return decls.entrySet().iterator();
    }

    public Iterator<Map.Entry<String, Object>> childrenIterator() {
        return children.entrySet().iterator();
    }

    /**
     * Looks only at this scope and its direct children, so an id that exists deeper down still
     * throws.
     */
    public Scope getScope(int scopeId) {
        if (this.id == scopeId) return this;
        for (Object child : children.values()) {
            if (((Scope) child).id == scopeId) {
                return ((Scope) child);
            }

        }
        throw new RuntimeException("Scope " + scopeId + " not found");
    }

    /**
     * Checks all direct children before any grandchild, then descends depth first. Returns null
     * instead of throwing when nothing matches.
     */
    public Scope getScopeRecursively(int scopeId) {
        if (this.id == scopeId) return this;
        for (Object child : children.values()) {
            if (((Scope) child).id == scopeId) {
                return ((Scope) child);
            }

        }
        for (Object child : children.values()) {
            Scope scope = ((Scope)child).getScopeRecursively(scopeId);
            if (scope != null)
                return scope;
        }
        return null;
    }

    /**
     * Returns the id of the nearest scope, starting with this one, whose declarations contain the
     * name.
     */
    public int findScopeId(String id) {
        if (decls.containsKey(id)) {
            return this.id;
        } else {
            return parent.findScopeId(id);
        }
    }

    /**
     * Searches this scope's whole subtree by child name, then repeats from the parent, so the
     * nearest subtree holding the name wins.
     */
    public Scope findScope(String name) {
        Scope scope = findScopeRecursively(name);
        if (scope != null) {
            return scope;
        } else if (parent != null) {
            return parent.findScope(name);
        }
        return null;
    }

    /**
     * Matches only the names of descendants, never this scope's own name.
     */
    private Scope findScopeRecursively(String key) {
        if (children.containsKey(key)) {
            return (Scope) children.get(key);
        } else {
            for (Object v : children.values()) {
                Scope scope = ((Scope)v).findScopeRecursively(key);
                if (scope != null) {
                    return scope;
                }
            }
        }

        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nName:" + name);
        sb.append("\nScopeID:" + id);
        sb.append("\nGlobal:" + global);
        sb.append("\nChildren:" + children.size());
        sb.append("\nDeclarations:" + decls.size());
        for (Map.Entry<String, Object> entry : decls.entrySet()) {
            sb.append("\n" + entry.getKey() + ":" + entry.getValue());
        }
        return sb.toString();
    }

    protected String name;

    public String getName() {
        return name;
    }

    public ASTNode getNode() {
        return node;
    }

    public void setNode(ASTNode node) {
        this.node = node;
    }

    public void addTypeDef(String name, ASTNode.DeclType declType) {
        typedefs.put(name, declType);
    }

    /**
     * Follows TypeRef chains from the scope where the name was found: if typedef A refers to B and
     * B is int, A resolves to B's declared type.
     */
    public ASTNode.DeclType getTypeDef(String name) {
        if (typedefs.containsKey(name)) {
            ASTNode.DeclType decl = (ASTNode.DeclType)typedefs.get(name);
            if (decl.getTypeId() instanceof ASTNode.TypeRef) {
                decl = getTypeDef(((ASTNode.TypeRef) decl.getTypeId()).getId());
            }
            return decl;
        } else {
            return parent.getTypeDef(name);
        }
    }

    /**
     * A variable declared here hides any typedef of the same name further out, so the answer is
     * false even if a parent holds that typedef.
     */
    public boolean isTypeDef(String id) {
        if (decls.containsKey(id)) {
            return false;
        } else if (typedefs.containsKey(id)) {
            return true;
        } else if (parent != null) {
            if (parent.isTypeDef(id)) {
                return true;
            }
        }
        return false;
    }
}
