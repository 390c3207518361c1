/*
 * Holds process-wide settings as static fields with plain get and set accessors: the model file
 * and its parsed JDOM document, the Solvers instance in use, the chosen solver kind, the unique
 * most specific class assumption flag, and the classes and associations selected for checking.
 * Each value is shared by all callers and replaced wholesale by its setter. ChocoSolver.getHeader
 * reads the assumption flag from here.
 */
package it.uniroma1.dis.mfis.model;

import java.io.File;
import java.util.Vector;

import org.jdom.Document;

/**
 * The class Constants contains data which is responsible of preserving the consistence of this project
 */
public class Constants {
   	
   	/**
   	 * Enumerating the solvers that this project can use
   	 */
   	public static enum solutori {
   		/**
   		 * choco is the only constant, and it is also the default held in solver_scelto.
   		 */
   		choco
   	}
    
    
    /**
     * The main UML file read by the user
     */    
    private static File xmlFile = null;
	
	/**
	 * Solver used in CSP problems
	 */
	private static Solvers solver = null;
	
	/**
	 * Solver used at the moment
	 */
	private static solutori solver_scelto = solutori.choco;
	
	/**
	 * Unique most specific class assumption
	 */
	private static boolean umsca = false;
	
	/**
	 * Classes to verify
	 */
	private static Vector classesToVerify = new Vector();
	
	/**
	 * Associations to verify
	 */
	private static Vector associationsToVerify = new Vector();
	
	/**
	 * Document containing elements of the main XML file read by the user
	 */
	private static Document document = null;
	
	/**
	 * getMainDocument() is able to return the value of the main Document variable
	 * 
	 * @return main Document variable
	 */
	protected static Document getMainDocument() {
		// Null until setMainDocument is called; unlike the public accessors here, this one is
		// protected.
		return document;
	}
	
	/**
	 * setMainDocument(d) is able to set the value of the main Document variable
	 * 
	 * @param d document to use as data source
	 */
	protected static void setMainDocument(Document d) {
		document = d;
	}
	
	/**
	 * getXmlFile() is able to return the value of the main XML file
	 * 
	 * @return main XML file of this project (the .uml)
	 */
	public static File getXmlFile() {
		return xmlFile;
	}
	
	/**
	 * setXmlFile(f) is able to set the value of the main XML file
	 * 
	 * @param f file to use as the XML file of this project
	 */
	public static void setXmlFile(File f) {
		xmlFile = f;
	}
	
	/**
	 * getSolver() is able to return the actual solver if it was created
	 * 
	 * @return actual solver if it was created ; null otherwise
	 */
	public static Solvers getSolver() {
		// Null until setSolver is called; nothing in this class creates a solver.
		return solver;
	}
	
	/**
	 * setSolver(s) is able to set the value of the actual solver
	 * 
	 * @param s what will be the solver in future
	 */
	public static void setSolver(Solvers s) {
		// Overwrites the shared instance for every caller; passing null makes getSolver return
		// null again.
		solver = s;
	}
	
	/**
	 * getSolver_Scelto() is able to return the actual solver exploitable for solving Formalized UML models
	 * 
	 * @return actual solver exploitable for solving Formalized UML models
	 */
	public static solutori getSolver_Scelto() {
		return solver_scelto;
	}
	
	/**
	 * setSolver_Scelto(s) is able to set the value of the actual solver chosen by the user
	 * 
	 * @param s solver to set as exploitable
	 */
	public static void setSolver_Scelto(solutori s) {
		solver_scelto = s;
	}
	
	/**
	 * getUMSCA_option() is able to return the actual value of the current unique 
	 * most specific class assumption for UML models
	 * 
	 * @return the boolean representing the actual condition of unique most specific class assumption: true or false
	 */
	public static boolean getUMSCA_option() {
		// False by default; this is the value getHeader prints.
		return umsca;
	}
	
	/**
	 * setUMSCA_option(s) is able to set the value of the current unique most specific class assumption
	 * 
	 * @param s actual condition that indicates if it is unique most specific class assumption or not
	 */
	public static void setUMSCA_option(boolean s) {
		umsca = s;
	}
	
	/**
	 * getClassesToVerify() is able to return the classes chosen by the user for being
	 *  verified in the actual CSP problem
	 * 
	 * @return the classes chosen by the user for being verified in the actual CSP problem
	 */
	public static Vector getClassesToVerify() {
		// Returns the shared Vector itself, so changes a caller makes to it are seen by every
		// later call; it starts empty rather than null.
		return classesToVerify;
	}
	
	/**
	 * setClassesToVerify(s) is able to set the actual classes to verify
	 * 
	 * @param s classes to verify in the actual CSP problem
	 */
	public static void setClassesToVerify(Vector s) {
		// The passed Vector is stored as is, replacing the default empty one; passing null makes
		// getClassesToVerify return null.
		classesToVerify = s;
	}
	
	/**
	 * getAssociationsToVerify() is able to return the associations chosen by the user for being
	 *  verified in the actual CSP problem
	 * 
	 * @return the associations chosen by the user for being verified in the actual CSP problem
	 */	
	public static Vector getAssociationsToVerify() {
		return associationsToVerify;
	}
	
	/**
	 * setAssociationsToVerify(s) is able to set the actual associations to verify
	 * 
	 * @param s associations to verify in the actual CSP problem
	 */
	public static void setAssociationsToVerify(Vector s) {
		// Stored as is, like setClassesToVerify; passing null makes getAssociationsToVerify return
		// null.
		associationsToVerify = s;
	}

}
