package it.uniroma1.dis.mfis.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class VeriFSATTest {

	private static String formalize(String path) {
		return VeriFSAT.formalizeModel(new File(path), false, Constants.solutori.choco, new Vector(), new Vector());
	}

	@Test
	public void exampleIsFinitelySatisfiableWithModel() {
		String result = formalize("save/example.xml");
		assertTrue(result, result.contains("CREATION OF CLASS VARIABLES"));
		assertTrue(CSPSolver.exists);
		assertTrue(VeriFSAT.existSolution());
		String solution = VeriFSAT.getSolution();
		assertTrue(solution, solution.contains("Course:") && !solution.contains("?"));
	}

	@Test
	public void contradictoryMultiplicitiesAreFinitelyUnsatisfiable() {
		formalize("src/test/resources/unsat.xml");
		assertTrue(CSPSolver.exists);
		assertFalse(VeriFSAT.existSolution());
	}
}
