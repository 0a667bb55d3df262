/*
 * One stack frame: a return task, named variables and two int fields.
 */
package elteto.taskgraph;

import java.util.HashMap;

public class Frame {
    TaskGraph.Expression returnTask;
    int returnSF;
    HashMap<String, Object> variables = new HashMap<>();
    int pushing = 0;

}
