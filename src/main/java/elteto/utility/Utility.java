package elteto.utility;

import elteto.ast.ASTNode;
import elteto.ast.UppaalLexer;
import elteto.ast.UppaalParser;
import elteto.taskgraph.TaskGraph;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import tools.GMLHelper;

public class Utility {

	/** Separates a leads-to property's time condition: E1 --> E2 while C. */
	private static final String WHILE = " while ";

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	/** Parses a whole model file; a syntax error throws. */
	public static ASTNode.UppaalXmlFile parseModel(String xml) throws RecognitionException {
		try {
			return (ASTNode.UppaalXmlFile) parser(xml).xmlFile().getTree();
		} catch (IllegalArgumentException e) {
			throw unwrap(e);
		}
	}

	/** The task graph of a typed expression; a syntax error throws. */
	public static TaskGraph getTaskGraph(String expression) throws RecognitionException {
		try {
			return ((ASTNode.ChannelExpr) parser(GMLHelper.escapeHtml(expression)).singleExpressionGoal().getTree()).getFirst();
		} catch (IllegalArgumentException e) {
			throw unwrap(e);
		}
	}

	/**
	 * A leads-to property "E1 --> E2" gives a LIVENESS whose time task is the constant true, or
	 * the condition C of "E1 --> E2 while C"; any other property is one expression.
	 */
	public static TaskGraph getPropertyTaskGraph(String property) throws RecognitionException {
		int arrow = property.indexOf("-->");
		if (arrow < 0) return getTaskGraph(property);
		String right = property.substring(arrow + 3);
		int time = right.indexOf(WHILE);
		return new TaskGraph.LIVENESS(getTaskGraph(property.substring(0, arrow)),
				getTaskGraph(time < 0 ? right : right.substring(0, time)),
				getTaskGraph(time < 0 ? "true" : right.substring(time + WHILE.length())));
	}

	private static UppaalParser parser(String text) {
		return new UppaalParser(new CommonTokenStream(new UppaalLexer(new ANTLRStringStream(text))));
	}

	/** The lexer reports its errors wrapped in an unchecked exception. */
	private static RecognitionException unwrap(IllegalArgumentException e) {
		if (e.getCause() instanceof RecognitionException) return (RecognitionException) e.getCause();
		throw e;
	}
}
