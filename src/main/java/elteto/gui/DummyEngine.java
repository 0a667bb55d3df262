/*
 * Parses UPPAAL model text with an ANTLR lexer and parser, then builds a symbol table, task graphs
 * and templates from the tree. It sets up a TaskGraphInterpreter that holds the model's runtime
 * state. The constructor calls initialize, which interprets the task graph stored under key 0 and
 * then initializeInstances. That method runs the system declarations, numbers each process, binds
 * its parameters, runs its declarations and records its starting location. Afterwards the getters
 * expose the templates, interpreter and instance numbering, and checkGoal evaluates a goal
 * expression with the same interpreter.
 */
package elteto.gui;

import elteto.ast.ASTNode;
import elteto.ast.UppaalLexer;
import elteto.ast.UppaalParser;
import elteto.engine.LocationList;
import elteto.symboltable.SymbolTable;
import elteto.symboltable.SymbolTableVisitor;
import elteto.taskgraph.TaskGraph;
import elteto.taskgraph.TaskGraphInterpreter;
import elteto.template.Template;
import elteto.template.TemplateVisitor;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import tools.GMLHelper;

public class DummyEngine {

	/**
	 * Templates built by TemplateVisitor, keyed by template name; initializeInstances looks them
	 * up with the AST template's name.
	 */
	protected HashMap<String, Template> templates;
	protected TaskGraphInterpreter interpreter;
	/** Process instances by number, from 1 in the order of the system line. */
	protected LinkedHashMap<Integer, String> instances;
	/**
	 * Template of each process instance, keyed by the same numbers as instances.
	 */
	protected HashMap<Integer, Template> instanceTemplates;
	/**
	 * Location of each instance, filled with its starting location and handed to the interpreter.
	 */
	protected LocationList currentLocations;
	
	public DummyEngine(String uppaalModel){
		initialize(uppaalModel);
	}
	
	/**
	 * Each call replaces every field with state built from the given text, so an engine can be
	 * reloaded with another model.
	 */
	protected synchronized void initialize(String uppaalModel){
		UppaalLexer lexer = new UppaalLexer(new ANTLRStringStream(uppaalModel));
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		UppaalParser parser = new UppaalParser(tokens);
		ASTNode.UppaalXmlFile root = null;

		try {
			root = (ASTNode.UppaalXmlFile) parser.xmlFile().getTree();
		} catch (RecognitionException e) {
			// A syntax error in the model reaches the caller as an IllegalArgumentException
			// carrying the RecognitionException.
			throw new IllegalArgumentException(e);
		}

		SymbolTableVisitor st = new SymbolTableVisitor();
		SymbolTable symbolTable = st.getSymbolTable(root);

		symbolTable.reset();
		HashMap<Integer, TaskGraph> allTaskGraphs = root.getAllTaskGraphs(symbolTable);
			
		templates = TemplateVisitor.getTemplates(root);
		
		interpreter = new TaskGraphInterpreter();
		interpreter.setSymbolTable(symbolTable);
		interpreter.setTaskGraphs(allTaskGraphs);
		// Section 0 is used here; system declarations use -1 and instances use 1 upward, so the
		// three never share a section.
		interpreter.interpret(allTaskGraphs.get(0), 0, false);
		initializeInstances(root, allTaskGraphs);
	}

	/**
	 * Runs the system declarations, then numbers the processes of the system line, binds their
	 * parameters and runs each one's declarations in its own section; each starts at its initial
	 * location.
	 */
	private void initializeInstances(ASTNode.UppaalXmlFile root, HashMap<Integer, TaskGraph> allTaskGraphs) {
		instances = new LinkedHashMap<>();
		instanceTemplates = new HashMap<>();
		currentLocations = new LocationList();
		ASTNode.SystemDecl system = root.getSystemDeclarations();
		interpreter.interpret(allTaskGraphs.get(system.getScopeId()), -1, false);
		HashMap<String, ASTNode.Template> astTemplates = new HashMap<>();
		for (ASTNode.Template template : root.getTemplates()) {
			astTemplates.put(template.getName(), template);
		}
		HashMap<String, ASTNode.Instantiation> instantiations = new HashMap<>();
		for (ASTNode.Instantiation instantiation : system.getInstantiations()) {
			instantiations.put(instantiation.getName(), instantiation);
		}
		int number = 0;
		for (String name : system.getProcessNames()) {
			number++;
			ASTNode.Instantiation instantiation = instantiations.get(name);
			// A process with no instantiation is looked up by its own name, e.g. "system P;" finds
			// template P, while "Q = P(1);" maps process Q to template P.
			ASTNode.Template template = astTemplates.get(instantiation == null ? name : instantiation.getTemplateName());
			if (template == null) {
				throw new IllegalArgumentException("No template for process " + name);
			}
			instances.put(number, name);
			instanceTemplates.put(number, templates.get(template.getName()));
			// The section is switched before binding and interpreting, so the parameters and
			// declarations land in this instance's section.
			interpreter.section(number);
			// Binding happens only for an instantiation with parameters; a process named directly
			// after a template gets no arguments.
			if (instantiation != null && template.getParameters() != null) {
				interpreter.bind(number, template.getParameters(), instantiation.getArguments());
			}
			interpreter.interpret(allTaskGraphs.get(template.getScopeId()), number, false);
			currentLocations.add(number, instanceTemplates.get(number).getStartingLocation());
		}
		// Handed over after the loop, so the interpreter receives every instance.
		interpreter.setInstanceNames(instances);
		interpreter.setCurrentLocations(currentLocations);
	}

	
	public HashMap<String, Template> getTemplates(){
		return templates;
	}
	
	public TaskGraphInterpreter getInterpreter(){
		return interpreter;
	}

	public HashMap<Integer, String> getInstances(){
		return instances;
	}

	public Template getInstanceTemplate(int instance){
		return instanceTemplates.get(instance);
	}

	
	/**
	 * Returns true when the goal parses and evaluates to a Boolean, whether true or false; any
	 * exception, such as a parse error or failed cast, prints its stack trace and returns false.
	 */
	public boolean checkGoal(String newGoal) {
		// The goal text is escaped before lexing, as model text would be inside the XML file.
		newGoal = GMLHelper.escapeHtml(newGoal);
		UppaalLexer lexer = new UppaalLexer(new ANTLRStringStream(newGoal));
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		UppaalParser parser = new UppaalParser(tokens);
		ASTNode.ChannelExpr varExpr = null;
		
		try {
			varExpr = (ASTNode.ChannelExpr) parser.singleExpressionGoal()
					.getTree();
			TaskGraph task = varExpr.getFirst();
						
			// Evaluated in section 0 with the third argument true, unlike the false used during
			// initialization.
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
