/*
 * Static front end that forwards model formalization and solution queries to CSPSolver's static
 * methods, holding no state of its own.
 */
package it.uniroma1.dis.mfis.model;

import java.io.File;
import java.util.Vector;

/**
 * VeriFSAT is the entry point for formalizing a UML model as a CSP problem
 * and querying its solution through CSPSolver.
 */
public class VeriFSAT {
	
	/**
	 * formalizeModel(file, umsca, solver, classesToVerify, associationsToVerify) reads the model
	 * file and formalizes it as a CSP problem
	 */
	public static String formalizeModel(File file, boolean umsca, Constants.solutori solver, 
			Vector classesToVerify, Vector associationsToVerify) {
		// Passes every argument through unchanged and returns the string from
		// CSPSolver.readXMLFile as is.
		return CSPSolver.readXMLFile(file, umsca, solver, classesToVerify, associationsToVerify);
	}
	
	/**
	 * existSolution() tells if the actual model has a solution or not
	 * 
	 * @return true if exists a solution for the actual model, false otherwise
	 */
	public static boolean existSolution() {
		return CSPSolver.existSolution();
	}
	
	/**
	 * getSolution() extract the solution of the actual model
	 * 
	 * @return the a string containing the solution of the actual model
	 */
	public static String getSolution() {
		return CSPSolver.getSolution();
	}
	
}
