/*
 * Builds a Choco constraint model of named integer variables, solves it, and reports the results
 * as text or as lists of names. The variable-creation methods add each named, bounded variable
 * once. The constraint builders look those variables up by name through getVariable, so every name
 * they receive must have been created first. existSolution replaces the solver, reads the current
 * model into it and records the outcome in existSol, which getSolution then reads through that
 * same solver. getSolutionCSPauxiliar enumerates every solution of the current model, while
 * getCombinations builds and solves a separate local model, and isFatherOf queries a JDOM document
 * rather than the model.
 */
package it.uniroma1.dis.mfis.model;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The ChocoSolver class contains all the methods to create
 * formalize the CSP problem using Choco solver
 */
public class ChocoSolver implements Solvers {
    
    /**
     * The model containing the CSP problem
     */
    private Model model = new CPModel();
    
    /**
     * The CPSolver is used to solve the CSP problem
     */
    private Solver solver = new CPSolver();
    
    /**
     * Existence of the solution
     */
    private boolean existSol = false;
    
    /**
     * The constructor
     */
    public ChocoSolver() {
        this.model = new CPModel();
        this.solver = new CPSolver();
        // Only the model built here gets default expression decomposition; the models that
        // createModel and refreshModel build do not receive this setting.
        model.setDefaultExpressionDecomposition(true);
    }
    
    /**
     * createModel() is able to create a brand new model
     */
    public void createModel() {
        // Replaces the model, dropping every variable and constraint added so far; the solver
        // keeps whatever it last read until existSolution or getSolutionCSPauxiliar reads the new
        // model.
        this.model = new CPModel();
    }
    
    /**
     * refreshModel() is able to destroy the actual model and create a new one
     */
    public void refreshModel() {
        this.model = new CPModel();
    }
    
    /**
     * createSolver() is able to create a brand new solver
     */
    public void createSolver() {
        this.solver = new CPSolver();
    }
    
    /**
     * refreshSolver() is able to destroy the actual solver and create a new one
     */
    public void refreshSolver() {
        this.solver = new CPSolver();
    }
    
    /**
     * getHeader() extract the header of the solution
     * 
     * @return the header of the solution based on the info
     *         stored in the solver and in the model
     *         used to create it
     */
    public String getHeader() {
        String header;
	// The time figure is whatever the current solver recorded for its last run, so it reflects the
	// latest existSolution or getSolutionCSPauxiliar call; the assumption flag comes from the
	// shared Constants setting.
	header =  "Solver = CHOCO\nVersion = 2.0\nUnique most specific class assumption = "
	+ Constants.getUMSCA_option()
	+ "\nTime to find a solution = " + solver.getTimeCount() + "ms.\n";
		
        int nbVariables = 0;
        /* VARIABLES COUNTER */
        for (Iterator i = model.getIntVarIterator(); i.hasNext();) {
	   IntegerVariable v = (IntegerVariable)i.next();
           // solver.getVar maps each model variable to its solver-side counterpart, which exists
           // once the solver has read this model; counterparts whose text is "intcst" (in any
           // case) are not counted.
           if (!solver.getVar(v).toString().equalsIgnoreCase("intcst"))
       	      nbVariables++;
    	}
	// The constraint count is taken from the solver, not the model, so it reflects what the solver
	// last read.
	header += "VARIABLES = " + nbVariables + "\nCONSTRAINTS = " + solver.getNbIntConstraints() + "\n";
        return header;
    }
    
    /**
     * existSolution() tells if the actual model has a solution or not
     * 
     * @return true if exists a solution for the actual model, false otherwise
     */
    public boolean existSolution() {
//      create and solve the CSP problem
		solver = new CPSolver();
		// A fresh solver is created on every call so that all constraints added since the previous
		// solve are read; the old solver and its timing are discarded.
		solver.read(model);
		solver.solve();
//		check if there exist a solution or not                
		for (Iterator i = model.getIntVarIterator(); i.hasNext();) {
	      	IntegerVariable v = (IntegerVariable)i.next();
	        // A question mark in a variable's solver text is taken to mean that variable has no
	        // value, which this method reports as no solution; the first such variable ends the
	        // scan.
	        if (solver.getVar(v).toString().contains("?")) {
	        	existSol = false;
	        	return false;
	        }
		}
		// existSol is the flag getSolution reads, so this method runs before getSolution for that
		// output to match the current model.
		existSol = true;
		return true;
    }
    
    /**
     * printVariablesANDConstraints() creates a string representing the actual model
     * 
     * @return the string representing the actual model
     */
    public String printVariablesANDConstraints() {
        return this.model.pretty();
    }
    
    /**
     * getSolution() extract the solution of the actual model
     * 
     * @return the a string containing the solution of the actual model
     */
    public String getSolution() {
    	// With existSol true every variable is listed, one solver rendering per line; otherwise
    	// only the variables whose rendering contains a question mark are listed.
    	String result = "";
    	for (Iterator i = model.getIntVarIterator(); i.hasNext();) {
       	     IntegerVariable v = (IntegerVariable)i.next();
             if (existSol)
		   result+= solver.getVar(v) + "\n";
	     else {
	          if (solver.getVar(v).toString().contains("?"))
		      result+= solver.getVar(v) + "\n";
	     }
	}
        return result;
    }
    
    /**
     * existVariable(name) tells if the parameter passed as input is the 
     * name of any variable in the actual model
     * 
     * @param name name of the variable
     * @return true if a variable named like the input parameter exits, false otherwise
     */
    public boolean existVariable(String name) {
        for (Iterator i = model.getIntVarIterator(); i.hasNext();) {
            IntegerVariable v = (IntegerVariable)i.next();
            // Names match case-insensitively, so "Person" and "person" count as the same variable;
            // the create methods rely on this to skip duplicates.
            if (v.getName().equalsIgnoreCase(name)) { return true; }
        }
        return false;
    }
    
    /**
     * getVariable(name) just extracts the variable via its name
     * 
     * @param name name of the variable
     * @return a variable in the model named like the input parameter
     */
    public IntegerVariable getVariable(String name) {
        IntegerVariable result = null;
        for (Iterator i = model.getIntVarIterator(); i.hasNext();) {
            // When no name matches, the loop leaves result holding the last variable visited, or
            // null if the model has no variables, and that value is returned to the constraint
            // builders as is.
            result = (IntegerVariable)i.next();
            if (result.getName().equalsIgnoreCase(name)) { return result; }
        }
        return result;
    }
    
    /**
     * createNOTNEGATIVEvar(class_name) creates a variable that could be 
     * valued 0 or any other positive number 
     * 
     * @param class_name name of the variable
     */
    public void createNOTNEGATIVEvar(String class_name) {
        IntegerVariable v = null;
        if (!existVariable(class_name)) {
            // Domain 0..1000 with a bound representation; a name already present (ignoring case)
            // leaves the existing variable untouched, whatever its domain.
            v = Choco.makeIntVar(class_name, 0, 1000, "cp:bound");
            model.addVariable(v);
        }
    }
    
    /**
     * createPOSITIVEvar(class_name) creates a variable that could be valued 
     * as any positive number
     * 
     * @param class_name name of the variable
     */
    public void createPOSITIVEvar(String class_name) {
        IntegerVariable v = null;
        if (!existVariable(class_name)) {
            // Same as createNOTNEGATIVEvar, except the lower bound is 1, so the value can never be
            // zero.
            v = Choco.makeIntVar(class_name, 1, 1000, "cp:bound");
            model.addVariable(v);
        }
    }   
    
    /**
     * createINT_BOOLEANvar(class_name) creates a variable that could be 0 or 1
     *
     * @param class_name name of the variable
     */
    public void createINT_BOOLEANvar(String class_name) {
        IntegerVariable v = null;
        if (!existVariable(class_name)) {
            // A 0/1 variable; the builders below that compare against 1 treat it as a flag.
            v = Choco.makeIntVar(class_name, 0, 1,"cp:bound");
            model.addVariable(v);
        }   
    }
    
    /**
     * sumVar1Var2VarnGEQ1 creates the ar[0]+ar[1]+.....+ar[ar.length-2]+ar[ar.length-1] >= 1
     * 
     * @param ar Array of integer variables passed as input
     */
    public void sumVar1Var2VarnGEQ1(String[]ar) {
        IntegerVariable v2, v1; 
        // Needs at least two names, since ar[1] is read unconditionally; for {a, b, c} the
        // expression grows left to right as (a+b)+c before the >= 1 bound is added.
        v2 = getVariable(ar[1]); 
	v1 = getVariable(ar[0]);
        IntegerExpressionVariable expressionVariable = null;
        expressionVariable = Choco.plus(v1, v2);
        
        for (int u=2; u<ar.length; u++) {
             v2 = getVariable(ar[u]);
             expressionVariable = Choco.plus(expressionVariable, v2);
        }

	// adding the constraint
        model.addConstraint(Choco.geq(expressionVariable, 1));
    }
    
    /**
     * multVar1Var2VarnGEQass(vars_name[], ax) creates the constraint
     * ass <= ass1 x ass2 x ... x assn
     * 
     * @param vars_name[] array containing the name of ass1 ... assn
     * @param ax name of the association ass
     */
    public void multVar1Var2VarnGEQass(String[] vars_name, String ax) {
        IntegerVariable v1 = null;
        IntegerVariable v2 = null;
        IntegerExpressionVariable expressionVariable = null;
        // The product needs at least two names, because expressionVariable is first built when k
        // is 1.
        IntegerVariable ass = getVariable(ax);  // taking the association
	
        for (int k=0; k<vars_name.length; k++) {
            if (k == 0) {
                v1 = getVariable(vars_name[k]);
            }
            else if (k == 1) {
                v2 = getVariable(vars_name[k]);
                expressionVariable = Choco.mult(v1, v2);
            }
            else {
                v2 = getVariable(vars_name[k]);
                // Example: names {A, B, C} build (A*B)*C, and the constraint added after the loop
                // is ass <= (A*B)*C, so a zero factor forces the association variable to 0.
                expressionVariable = Choco.mult(expressionVariable, v2);
            }
        }
        // adding the constraint
        model.addConstraint(Choco.leq(ass, expressionVariable));
    }
    
    /**
     * createMAXmult(v, cl, m) creates the constraint v1 + ... + vn <= m x cl
     * 
     * @param v[] array containing n variables valued either 0 or 1
     * @param cl name of the class valued 0 or m
     * @param m multiplicity
     */
    public void createMAXmult(String[] v, String cl, int m) {
        IntegerVariable ass1 = null;
        IntegerVariable ass2 = null;
        IntegerExpressionVariable expressionVariable = null;
        // CALCULATING THE SUMMATION
        for (int i=0; i<v.length; i++) {
            if (i == 0)
                ass1 = getVariable(v[0]);
            else if (i == 1) {
                ass2 = getVariable(v[1]);
                expressionVariable = Choco.plus(ass1, ass2);
            }
            else { 
                ass2 = getVariable(v[i]);
                expressionVariable = Choco.plus(expressionVariable, ass2);
            }
        }

        // ass2 stays null only when v holds a single name, and then that variable stands alone as
        // the sum. Example: v = {x, y}, cl = C, m = 2 adds 2*C >= x+y, so C = 0 forces both x and
        // y to 0.
        if (ass2 != null)
	     model.addConstraint(Choco.geq(Choco.mult(m, getVariable(cl)), expressionVariable));
	else
 	     model.addConstraint(Choco.geq(Choco.mult(m, getVariable(cl)), ass1));
    }
    
    /**
     * createMINmult(v, cl, m) creates the constraint v1 + ... + vn >= m x cl
     * 
     * @param v[] array containing n variables valued either 0 or 1
     * @param cl name of the class valued 0 or m
     * @param m multiplicity
     */
    public void createMINmult(String[] v, String cl, int m) {
        IntegerVariable ass1 = null;
        IntegerVariable ass2 = null;
        IntegerExpressionVariable expressionVariable = null;
        // CALCULATING THE SUMMATION
        for (int i=0; i<v.length; i++) {
            if (i == 0)
                ass1 = getVariable(v[0]);
            else if (i == 1) {
                ass2 = getVariable(v[1]);
                expressionVariable = Choco.plus(ass1, ass2);
            }
            else {
                ass2 = getVariable(v[i]);
                expressionVariable = Choco.plus(expressionVariable, ass2);
            }
        }

        // Mirror of createMAXmult with the inequality reversed: v = {x, y}, cl = C, m = 1 adds 1*C
        // <= x+y, so C = 1 requires at least one of x and y to be 1.
        if (ass2 != null)
               model.addConstraint(Choco.leq(Choco.mult(m, getVariable(cl)), expressionVariable));
        else
               model.addConstraint(Choco.leq(Choco.mult(m, getVariable(cl)), ass1));
    }
    
    /** 
     * EQvar1impliesEQvar2(child, father) creates an implication like this:
     * child == true => father == true
     *
     * @param child variable valued 1
     * @param father variable valued 1
     */
    public void EQvar1impliesEQvar2(String child, String father) {
        // Only the case child == 1 is constrained; when child takes any other value, father is
        // left free.
        this.model.addConstraint(Choco.implies(Choco.eq(getVariable(child), 1), Choco.eq(getVariable(father), 1)));
    }
    
    /**
     * NOT_EQvar1_AND_EQvar2(class1, class2) creates a constraint like this:
     * !((class1 = 1) ^ (class2 = 1))
     * 
     * @param class1 variable valued 1
     * @param class2 variable valued 1
     */
    public void NOT_EQvar1_AND_EQvar2(String class1, String class2) {
        // Forbids both variables from being 1 at the same time; every other pair of values is
        // allowed.
        this.model.addConstraint(Choco.not(Choco.and(Choco.eq(getVariable(class1), 1), Choco.eq(getVariable(class2), 1))));
    }
    
    /** 
     * createDISJOINTconstraint(children_array) creates a disjoint constraint
     * on the variables referred to the classes contained in the array passed as input
     * 
     * @param children_array classes to join via the disjoint constraint
     */
    public void createDISJOINTconstraint(String[] children_array) {
        IntegerVariable v2, v1; 
        // Needs at least two names, because index 1 is read first. The sum is bounded to 0..1, so
        // with 0/1 variables at most one child can be 1; for {A, B, C}, A = 1 and C = 1 sum to 2
        // and are rejected.
        v2 = getVariable(children_array[1]); 
	v1 = getVariable(children_array[0]);
        IntegerExpressionVariable expressionVariable = null;
        expressionVariable = Choco.plus(v1, v2);
        
        for (int u=2; u<children_array.length; u++) {
             v2 = getVariable(children_array[u]);
             expressionVariable = Choco.plus(expressionVariable, v2);
        }
        // add the disjoint constraint
	if (v2 != null)
        	this.model.addConstraint(Choco.and(Choco.geq(expressionVariable, 0),Choco.leq(expressionVariable, 1)));
	else
        	this.model.addConstraint(Choco.and(Choco.geq(v1, 0),Choco.leq(v1, 1)));
    }

     /** 
     * createCOMPLETEconstraint(father, children_array) creates a complete constraint
     * on the variables referred to the subclasses contained in the array passed as input
     * and their father
     * 
     * @param father name of the father
     * @param children_array classes to join via the complete constraint
     */
    public void createCOMPLETEconstraint(String father, String[] children_array) {
        IntegerVariable v2, v1; 
        // Uses the same summation as createDISJOINTconstraint and again needs at least two
        // children. The implication fires only when father equals 1, and then the children must
        // sum to at least 1; father = 0 leaves them unconstrained.
        v2 = getVariable(children_array[1]); 
	v1 = getVariable(children_array[0]);
        IntegerExpressionVariable expressionVariable = null;
        expressionVariable = Choco.plus(v1, v2);
        
        for (int u=2; u<children_array.length; u++) {
             v2 = getVariable(children_array[u]);
             expressionVariable = Choco.plus(expressionVariable, v2);
        }
        // add the complete constraint
	if (v2 != null)
        	this.model.addConstraint(Choco.implies(Choco.eq(getVariable(father), 1), Choco.geq(expressionVariable, 1)));
	else
        	this.model.addConstraint(Choco.implies(Choco.eq(getVariable(father), 1), Choco.geq(v1, 1)));
    }
    
    /**
     * getAllVariables() returns an array of all the variables in this model up until now.
     *
     * @return an array of all the variables contained in this model
     */
    private IntegerVariable[] getAllVariables() {
        // The array is sized from getNbIntVars and filled in iterator order, so it holds every
        // integer variable of the model, whichever method added it.
        IntegerVariable[] variables = new IntegerVariable[this.model.getNbIntVars()];
        int ind = 0;
        for (Iterator i = model.getIntVarIterator(); i.hasNext();) {
            variables[ind] = (IntegerVariable)i.next();
            ind++;
        }
        return variables;
    }
    
    /**
     * sumALLvariables() creates a constraint valued as follows:
     *
     * v1 + v2 + .... +vn >= 1 where v1, v2..., vn are all the variables.
     */
    public void sumALLvariables() {
        // Requires at least one variable to be nonzero; with 0/1 variables, that means at least
        // one is set to 1.
        model.addConstraint(Choco.geq(Choco.sum(this.getAllVariables()), 1));   
    }
    
    /**
     * getSolutionCSPauxiliar() extracts a vector of all the solutions found
     *
     * @return a vector containing all the solutions of this CSP
     */
    public Vector getSolutionCSPauxiliar() {
        // Unlike existSolution, this reads the model into the existing solver rather than a new
        // one, and it does not touch existSol.
        Vector types = new Vector();
        String cl1;
        //create and solve the CSP problem
        solver.read(model);
        Vector solutions = new Vector();
        // Each pass of the do-while handles one solution, and nextSolution advances until none is
        // left; if there is no solution at all, an empty vector is returned.
        if (solver.solve() == Boolean.TRUE) {
            do {
                solutions = new Vector();
                for (int i=0; i<solver.getNbIntVars(); i++) {
                    if (solver.getIntVar(i).getVal() == 1) {
                        // Only variables valued 1 are kept, named by their solver text with ":1"
                        // removed, and entries reading "intcst" are skipped. Example: A = 1, B =
                        // 0, C = 1 collects A and C.
                        cl1 = solver.getIntVar(i).toString().replaceAll(":1", "");
                        if (!cl1.equalsIgnoreCase("intcst")) {
                            solutions.add(cl1);
                        }

                    }
                }
                Iterator solutions_iterator = solutions.iterator();
                int ind = 0;
                String variable = "";
                while (solutions_iterator.hasNext()) {
                    if (ind == 0)
                        variable = variable.concat((String)solutions_iterator.next());
                    else
                        variable = variable.concat("_").concat((String)solutions_iterator.next());
                    ind++;
                }
                // The kept names are joined with underscores in solver order, so the example adds
                // "A_C"; a solution with no variable at 1 adds an empty string.
                types.add(variable);

            } while (solver.nextSolution());
        }
        return types;
    }
    
    /**
     * getCombinations(Vector v) is able to extract possible solutions with an
     * equation like this : SUM(x)=1 for every variable in v
     * 
     * @param v a matrix containing a column corrisponding to a set of variables x
     * @return a vector of vectors of strings. The result of an equation SUM(x) = 1
     */
    public Vector getCombinations(Vector v) {
        // Works on a local model and solver, leaving this object's model, solver and existSol
        // untouched.
        Model model2 = new CPModel();
        Solver solver2 = new CPSolver();
        // every group of names becomes a set of 0/1 variables summing to 1
        for (Iterator v_iterator = v.iterator(); v_iterator.hasNext();) {
            Vector vx = (Vector)v_iterator.next();
            IntegerVariable[] intvar = new IntegerVariable[vx.size()];
            int ix = 0;
            for (Iterator vx_iterator = vx.iterator(); vx_iterator.hasNext();) {
                String cx = (String)vx_iterator.next();
                IntegerVariable var = Choco.makeIntVar(cx, 0, 1, "cp:bound");
                model2.addVariable(var);
                intvar[ix] = var;
                ix++;
            }
            // v is a vector of name vectors; each inner vector becomes a set of 0/1 variables
            // whose sum must be exactly 1, so exactly one name is chosen from each group.
            model2.addConstraint(Choco.eq(Choco.sum(intvar), 1));
        }
        Vector mults = new Vector();
        solver2.read(model2);
        if (solver2.solve() == Boolean.TRUE) {
            do {
                Vector mults_i = new Vector();
                for (int i=0; i<solver2.getNbIntVars(); i++) {
                    if (solver2.getIntVar(i).getVal() == 1) {
                        // Example: groups [[a, b], [c]] give two solutions, one choosing a and c
                        // and one choosing b and c; each becomes an inner vector of the chosen
                        // names, with ":1" stripped and "intcst" entries skipped.
                        String sol = solver2.getIntVar(i).toString().replaceAll(":1", "");
                        if (!sol.equalsIgnoreCase("intcst")) {
                            mults_i.add(sol);
                        }
                    }
                }
                mults.add(mults_i);
            } while (solver2.nextSolution());
        }
        return mults;
    }
    
     /*
    * isFatherOf() verifies if the class c1 is the father of c2 
    * 
    * @return true if the class c1 is the father of c2
    */
    private static boolean isFatherOf(Document d, String c1, String c2) {
        // Expects the root to have a components child; each generalization or isa element below it
        // is checked, and names are compared case-insensitively.
        Element comp_element = d.getRootElement().getChild("components");
        List children = comp_element.getChildren();
        // checking if superclass is the father of subclass
        for (Iterator main_iterator = children.iterator(); main_iterator.hasNext();) {
            // take an element of the isa/generalization type
            Element element = (Element)main_iterator.next();
            // if element is or a generalization or isa
            // CASE 1: generalization
            if (element.getName().equalsIgnoreCase("generalization")) {
                // take the base class name
                String baseclass_name = element.getChildText("baseClass");
                // if the base class is the currently seeked class
                if (baseclass_name.equalsIgnoreCase(c1)) {
                    // then take the subclasses name and see if the currently seeked class is among them
                    Iterator subclasses_iterator = element.getChild("subClasses").getChildren().iterator();
                    // A generalization matches when its baseClass text equals c1 and any child of
                    // subClasses has text equal to c2.
                    while (subclasses_iterator.hasNext()) {
                        Element subclass = (Element)subclasses_iterator.next();
                        String subclass_name = subclass.getText();
                        // if such a subclass is the same as c2, then return true
                        if (subclass_name.equalsIgnoreCase(c2)) { return true; }
                    }
                }
            } // CASE 2 : not generalization
            else if (element.getName().equalsIgnoreCase("isa")) {
                 // if element is an isa then take the subclass name and the father class name
                  String subclass_name = element.getChild("subClasses").getChildText("subClass");
                  // An isa element is checked only against the first subClass under subClasses,
                  // paired with its baseClass.
                  String baseclass_name = element.getChildText("baseClass");
                  if (subclass_name.equalsIgnoreCase(c2) && baseclass_name.equalsIgnoreCase(c1)) { return true; }
            }
        }
        return false;
    }
}
