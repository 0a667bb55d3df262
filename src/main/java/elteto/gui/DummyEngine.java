package elteto.gui;

import elteto.ast.ASTNode;
import elteto.ast.UppaalLexer;
import elteto.ast.UppaalParser;
import elteto.symboltable.SymbolTable;
import elteto.symboltable.SymbolTableVisitor;
import elteto.taskgraph.TaskGraph;
import elteto.taskgraph.TaskGraphInterpreter;
import elteto.template.Template;
import elteto.template.TemplateVisitor;

import java.util.HashMap;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import tools.GMLHelper;

/**
 * Parses an Uppaal XML model once and keeps its templates plus an interpreter that holds the
 * model's symbol table and task graphs, so that goal expressions can later be evaluated against
 * that model.
 */
public class DummyEngine {

	protected HashMap<String, Template> templates;
	protected TaskGraphInterpreter interpreter;
	
	public DummyEngine(String uppaalModel){
		initialize(uppaalModel);
	}
	
	private synchronized void initialize(String uppaalModel){
		UppaalLexer lexer = new UppaalLexer(new ANTLRStringStream(uppaalModel));
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		UppaalParser parser = new UppaalParser(tokens);
		ASTNode.UppaalXmlFile root = null;

		try {
			root = (ASTNode.UppaalXmlFile) parser.xmlFile().getTree();
		} catch (RecognitionException e) {
			e.printStackTrace();
		}

		SymbolTableVisitor st = new SymbolTableVisitor();
		SymbolTable symbolTable = st.getSymbolTable(root);

		symbolTable.reset();
		HashMap<Integer, TaskGraph> allTaskGraphs = root.getAllTaskGraphs(symbolTable);
			
		templates = TemplateVisitor.getTemplates(root);
		
		interpreter = new TaskGraphInterpreter();
		interpreter.setSymbolTable(symbolTable);
		interpreter.setTaskGraphs(allTaskGraphs);
		// The task graph stored under key 0 is interpreted once, with the flag false, before any
		// goal check can run.
		interpreter.interpret(allTaskGraphs.get(0), 0, false);
	}

	
	public HashMap<String, Template> getTemplates(){
		return templates;
	}
	
	public TaskGraphInterpreter getInterpreter(){
		return interpreter;
	}

	
	/**
	 * Returns true when the goal parses as a single expression and interpreting it yields a
	 * Boolean, whether true or false. A parse or evaluation exception returns false.
	 */
	public boolean checkGoal(String newGoal) {
		newGoal = GMLHelper.escapeHtml(newGoal);
		UppaalLexer lexer = new UppaalLexer(new ANTLRStringStream(newGoal));
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		UppaalParser parser = new UppaalParser(tokens);
		ASTNode.ChannelExpr varExpr = null;
		
		try {
			varExpr = (ASTNode.ChannelExpr) parser.singleExpressionGoal()
					.getTree();
			TaskGraph task = varExpr.getFirst();
						
			Object object = interpreter.interpret(task, 0, true);
						
			if(object == null || !(object instanceof Boolean))
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
