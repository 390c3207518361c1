/*
 * Runs VeriFSAT's formalization on saved and test diagrams, then checks the text it returns and
 * the solution the Choco solver finds. Each test calls formalizeModel first, because
 * existSolution, getSolution and CSPSolver.exists are read afterwards as static results of the
 * last call. The boolean argument turns on the option that the umsca test compares. Two empty
 * vectors leave the choice of classes and associations empty.
 */
package it.uniroma1.dis.mfis.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class VeriFSATTest {

	/**
	 * Fixes the option to false, the solver to Choco and both selections to empty, so a test only
	 * names the diagram file.
	 */
	private static String formalize(String path) {
		return VeriFSAT.formalizeModel(new File(path), false, Constants.solutori.choco, new Vector(), new Vector());
	}

	@Test
	public void exampleIsFinitelySatisfiableWithModel() {
		String result = formalize("save/example.xml");
		assertTrue(result, result.contains("CREATION OF CLASS VARIABLES"));
		// This flag is also true in the unsatisfiable test below, so satisfiability is read only
		// from existSolution.
		assertTrue(CSPSolver.exists);
		assertTrue(VeriFSAT.existSolution());
		String solution = VeriFSAT.getSolution();
		// IntDomainVar prints "?" for a variable with no value, so the absence of "?" means every
		// variable got a value in the solution.
		assertTrue(solution, solution.contains("Course:") && !solution.contains("?"));
	}

	@Test
	public void contradictoryMultiplicitiesAreFinitelyUnsatisfiable() {
		formalize("src/test/resources/unsat.xml");
		assertTrue(CSPSolver.exists);
		assertFalse(VeriFSAT.existSolution());
	}

	@Test
	public void umscaRemovesTypesOfUnrelatedClassesTogether() {
		String without = VeriFSAT.formalizeModel(new File("src/test/resources/umsca.xml"), false, Constants.solutori.choco, new Vector(), new Vector());
		// With the option off, C1 and C2 also get a joint variable P_C1_C2, besides any single
		// ones.
		assertTrue(without, without.contains("P_C1_C2 >=0"));
		String with = VeriFSAT.formalizeModel(new File("src/test/resources/umsca.xml"), true, Constants.solutori.choco, new Vector(), new Vector());
		// With the option on, only the single variables P_C1 and P_C2 are left, and no name joins
		// the two classes.
		assertTrue(with, with.contains("P_C1 >=0") && with.contains("P_C2 >=0") && !with.contains("P_C1_C2"));
	}

	@Test
	public void emptySelectionVerifiesEveryClassAndAssociation() {
		String result = formalize("save/example.xml");
		// With nothing selected, the header lists every class in the diagram's order and its one
		// association.
		assertTrue(result, result.startsWith("Classes to Verify = [Person, Student, Course]\n\nAssociations to Verify = [Attends]"));
	}

	@Test
	public void loneSelectedTypeMustHaveAnInstance() {
		Vector classes = new Vector();
		classes.add("Teacher");
		VeriFSAT.formalizeModel(new File("src/test/resources/lonetype.xml"), false, Constants.solutori.choco, classes, new Vector());
		assertTrue(VeriFSAT.existSolution());
		String solution = VeriFSAT.getSolution();
		// With only Teacher selected, Person_Teacher must get a value of at least 1; (?s) lets .*
		// cross the line breaks of the multi-line solution.
		assertTrue(solution, solution.matches("(?s).*Person_Teacher:[1-9].*"));
	}

	@Test
	public void generalizationsOfAnEarlierDiagramAreNotKept() {
		// Y is formalized alone, then after X; equal texts show that nothing from X stays in the
		// static state used for Y.
		String alone = formalize("src/test/resources/brothersY.xml");
		formalize("src/test/resources/brothersX.xml");
		String after = formalize("src/test/resources/brothersY.xml");
		assertEquals(alone, after);
		assertFalse(after, after.contains("R^Person_Student_Worker^Course"));
	}

	@Test
	public void rowSharingClassesWithTwoComponentsJoinsThem() {
		String result = formalize("src/test/resources/joined.xml");
		assertTrue(result, result.contains("P_A_Q_B >=0"));
	}

	@Test
	public void classBelongsToATypeByItsWholeName() {
		String result = formalize("src/test/resources/cars.xml");
		// The exact ending gives Car and SportsCar one variable each, so Car is not matched inside
		// the longer name SportsCar.
		assertTrue(result, result.endsWith("CREATION OF CLASS VARIABLES :\n\nCar >=1 \nSportsCar >=1 \n\n"));
	}
}
