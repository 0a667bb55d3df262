/*
 * Stack of frames whose lookup searches from the top down and returns -1 when no frame holds the
 * name.
 */
package elteto.taskgraph;

import java.util.Stack;

public class StackFrame extends Stack<Frame> {


    public int findFrame(String id) {
        for(int i = size()-1;i > -1;i--) {
            if (get(i).variables.containsKey(id)) {
                return i;
            }
        }
        return -1;
    }
}
