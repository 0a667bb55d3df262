/*
 * Walks an ASTNode.ASTList by index, starting at 0 and checking the current size on each hasNext
 * call; remove always throws UnsupportedOperationException.
 */
package elteto.ast;

import java.util.Iterator;

class ASTListIterator implements Iterator
{
	final ASTNode.ASTList list;
	int pos;
	
	ASTListIterator(ASTNode.ASTList list)
	{
		this.list = list;
		pos = 0;
	}

	public void remove() 
	{ 
		throw new UnsupportedOperationException();
	}
	
	public Object next()
	{
		return list.get(pos++);
	}
	
	public boolean hasNext()
	{
		if(pos < list.size()) return true;
		
		return false;
	}
}
