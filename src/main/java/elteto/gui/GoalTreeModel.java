/*
 * Presents the connected devices and their goal hierarchies as a Swing tree. The root is the
 * device list, whose children are devices; a device's children are the top-level goals of its goal
 * model, and a goal's children are its sub-goals. Each method checks the node's runtime type to
 * pick which of these levels to read.
 */
package elteto.gui;

import elteto.goalmanagement.Goal;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class GoalTreeModel  implements TreeModel{

	List<Device> devices; 
	Goal root;
	
	public GoalTreeModel(){
		reset();
	}
	
	public void reset(){
		// Replaces the root with the current device list and tells listeners the whole structure
		// changed. Called from the constructor, this reaches no one, because no listener is
		// registered yet (the listener list is already created by its field initializer).
		devices = ElteTo.getConnectedDevices().getDevices();
		fireTreeStructureChanged(devices);
	}
	
	@Override
	public Object getRoot() {		
		return devices;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getChild(Object parent, int index) {
		
		if (parent instanceof Goal)
			return ((Goal)parent).getSubGoals().get(index);
		
		if (parent instanceof Device)
			return ((Device)parent).getGoalModel().getGoals().get(index);
		
		// The root list is recognised only as a LinkedList; any other list type falls through to
		// null.
		if (parent instanceof LinkedList)
			return ((LinkedList) parent).get(index);
		
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int getChildCount(Object parent) {
		
		if (parent instanceof Goal)
			return ((Goal)parent).getSubGoals().size();
		
		if (parent instanceof Device)
			if (((Device)parent).getGoalModel()!=null)
				return ((Device)parent).getGoalModel().getGoals().size();
		
		if (parent instanceof LinkedList)
			return ((LinkedList) parent).size();
		
		return 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Only a goal with no sub-goals is a leaf; devices and the root always count as
		// expandable, even when they are empty.
		if ((node instanceof Goal)){
			if (((Goal)node).getSubGoals().size()==0)
				return true;
			else
				return false;
		}
		else
			return false;
	
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {

	}

	@SuppressWarnings("rawtypes")
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		
		if ((parent instanceof Goal)&&(child instanceof Goal))
			return ((Goal)parent).getSubGoals().indexOf(child);
		
		if (parent instanceof Device)
			return ((Device)parent).getGoalModel().getGoals().indexOf(child);
		
		if (parent instanceof LinkedList)
			return ((LinkedList) parent).indexOf(child);
		
		// -1 means the child was not found or the parent type is unknown.
		return -1;	
	
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
		
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);		
	}
	
	protected void fireTreeStructureChanged(Object oldRoot) {         
		// The event's path holds only the given root, so listeners rebuild the tree from the top.
		TreeModelEvent e = new TreeModelEvent(this, new Object[] {oldRoot});            
		EventListener[] listeners =
	                listenerList.getListeners(TreeModelListener.class);        
		for(int i = 0; i < listeners.length; i++){           
			((TreeModelListener)listeners[i]).treeStructureChanged(e);       
	        }  
		}

	private EventListenerList listenerList = new EventListenerList();

}
