/*
 * Parses models/Parser.xml with Utility.parseModel and checks two results built from it: the
 * templates from TemplateVisitor, with their locations, edges, branch points and label attributes,
 * and the scope tree from SymbolTableVisitor, with scope ids, where names resolve and typedefs. It
 * also checks that broken model text, and broken expressions given to Utility.getTaskGraph, throw
 * ANTLR's RecognitionException. Each test reads the file again through model().
 */
import elteto.ast.ASTNode;
import elteto.symboltable.Scope;
import elteto.symboltable.SymbolTable;
import elteto.symboltable.SymbolTableVisitor;
import elteto.symboltable.TemplateScope;
import elteto.taskgraph.TaskGraphInterpreter;
import elteto.template.ELocType;
import elteto.template.Edge;
import elteto.template.Location;
import elteto.template.Template;
import elteto.template.TemplateVisitor;
import elteto.utility.Utility;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.RecognitionException;
import org.junit.Test;

import static org.junit.Assert.*;

/** The model parser through TemplateVisitor and SymbolTableVisitor, on models/Parser.xml. */
public class ParserTest {

	static String model() throws Exception {
		return Utility.readFile("models/Parser.xml");
	}

	@Test
	public void templateGivesLocationsEdgesBranchesAndInitialLocation() throws Exception {
		Template t = TemplateVisitor.getTemplates(Utility.parseModel(model())).get("T");
		assertEquals(Arrays.asList("id", "r"), t.getParameters());
		// Location ids id0, id1 and id2 are start, an urgent location and a committed location;
		// id3 is the branch point.
		Location start = t.getLocation("id0"), hurry = t.getLocation("id1"), commit = t.getLocation("id2");
		assertSame(start, t.getStartingLocation());
		assertTrue(start.isInitialLoc());
		assertEquals("start", start.getName());
		assertEquals(ELocType.SIMPLE, start.getLocType());
		assertEquals(ELocType.URGENT, hurry.getLocType());
		assertEquals(ELocType.COMMITTED, commit.getLocType());
		assertEquals(ELocType.BRANCH_POINT, t.getLocation("id3").getLocType());
		assertNotNull(start.getInvariant());
		assertNull(hurry.getInvariant());
		// Layout attributes come back as the strings in the XML: the x coordinate and the name
		// label's y offset.
		assertEquals("150", hurry.getAttributeValue("x"));
		assertEquals("-34", start.getAttributeValue("name_y"));
		assertEquals(5, t.getEdges().size());
		// The edge into the branch point becomes one edge per branch, weighted by its probability.
		List<Edge> out = start.getEdges();
		// Expanding the branch point leaves start with two edges, one to hurry and one to commit.
		assertEquals(2, out.size());
		TaskGraphInterpreter interpreter = new TaskGraphInterpreter();
		for (Edge e : out) {
			// The probability expression is evaluated through TaskGraphInterpreter; the branch
			// into hurry must weigh 3 and the other branch 1.
			assertEquals(e.getTarget() == hurry ? 3 : 1, interpreter.interpret(e.getProbability(), 0, true));
			// Every branch copies the original edge's select, guard, sync and update labels, with
			// their coordinates, and gets a branch update of its own.
			assertNotNull(e.getBranchUpdate());
			assertEquals("i : idx_t", e.getAttributeValue("select_text"));
			assertEquals("x >= 0 && t < 5", e.getAttributeValue("guard_text"));
			assertEquals("-10", e.getAttributeValue("guard_y"));
			assertEquals("c?", e.getAttributeValue("sync_text"));
			assertEquals(ASTNode.ESync.RECV, e.getSyncType());
			assertEquals("bump(x, i), t = 0", e.getAttributeValue("update_text"));
			assertEquals("10", e.getAttributeValue("update_x"));
		}
		assertEquals(Set.of(hurry, commit), Set.of(out.get(0).getTarget(), out.get(1).getTarget()));
		Edge back = hurry.getEdges().get(0);
		assertEquals(ASTNode.ESync.SEND, back.getSyncType());
		// commit's outgoing edge has no guard, so getGuard returns null.
		assertNull(commit.getEdges().get(0).getGuard());
	}

	@Test
	public void symbolTableGivesScopes() throws Exception {
		SymbolTable st = new SymbolTableVisitor().getSymbolTable(Utility.parseModel(model()));
		Scope init = st.globalDeclaration, tmpl = init.findScope("T"), sum = init.findScope("sum");
		Scope block = sum.findScope("block"), sys = init.findScope(SymbolTable.SYSTEM_SCOPE);
		// The global scope has id 0.
		assertEquals(0, init.getId());
		assertEquals(Set.of("id", "r"), ((TemplateScope) tmpl).getParameters().keySet());
		assertEquals(tmpl.getId(), tmpl.findScopeId("x"));
		// n and s are found from the inner block but belong to the enclosing sum scope, while k is
		// declared in the block itself.
		assertEquals(sum.getId(), block.findScopeId("n"));
		assertEquals(sum.getId(), block.findScopeId("s"));
		assertEquals(block.getId(), block.findScopeId("k"));
		// arr and the function bump resolve to the global scope, id 0.
		assertEquals(0, block.findScopeId("arr"));
		assertEquals(0, sum.findScopeId("bump"));
		assertSame(sum, block.getParent());
		assertSame(init, sys.getParent());
		assertTrue(init.isTypeDef("row_t"));
		assertEquals(1, init.getTypeDef("row_t").getArrayDecls().size());
		// A set of seven ids with size seven means the seven scopes all have distinct ids.
		assertEquals(7, Set.of(init.getId(), tmpl.getId(), sum.getId(), init.findScope("bump").getId(),
				init.findScope("gx").getId(), block.getId(), sys.getId()).size());
	}

	@Test
	public void syntaxErrorsThrow() throws Exception {
		String model = model();
		// Each mutation changes one spot and keeps the rest of the model intact: a missing comma,
		// an unclosed urgent tag and a stray #. The three expressions below fail in the same way.
		assertThrows(RecognitionException.class, () -> Utility.parseModel(model.replace("int x, y;", "int x y;")));
		assertThrows(RecognitionException.class, () -> Utility.parseModel(model.replace("<urgent/>", "<urgent>")));
		assertThrows(RecognitionException.class, () -> Utility.parseModel(model.replace("int x, y;", "int x, y; #")));
		assertThrows(RecognitionException.class, () -> Utility.getTaskGraph("x > && y"));
		assertThrows(RecognitionException.class, () -> Utility.getTaskGraph("x > 1 y"));
		assertThrows(RecognitionException.class, () -> Utility.getTaskGraph("x # 1"));
	}
}
