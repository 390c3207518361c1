package it.uniroma1.dis.mfis.model;

import java.util.Vector;

/**
 * The Solvers interface contains all the methods that must be inherited by all the classes
 * which concrete solve the CSP problem using
 * various kind of solvers such as choco
 */
public interface Solvers {
      
    /**
     * createNOTNEGATIVEvar(class_name) creates a variable that could be 
     * valued 0 or any other positive number 
     * 
     * @param class_name name of the variable
     */    
    public void createNOTNEGATIVEvar(String class_name);
    
    /**
     * createPOSITIVEvar(class_name) creates a variable that could be valued 
     * as any positive number
     * 
     * @param class_name name of the variable
     */
    public void createPOSITIVEvar(String class_name);
    
    /**
     * createINT_BOOLEANvar(class_name) creates a variable that could be 0 or 1
     *
     * @param class_name name of the variable
     */
    public void createINT_BOOLEANvar(String class_name);
    
    /**
     * createModel() is able to create a brand new model
     */
    public void createModel();
    
    /**
     * createSolver() is able to create a brand new solver
     */
    public void createSolver();
    
    /**
     * refreshModel() is able to destroy the actual model and create a new one
     */
    public void refreshModel();
    
    /**
     * refreshSolver() is able to destroy the actual solver and create a new one
     */
    public void refreshSolver();
    
    /**
     * sumVar1Var2VarnGEQ1 creates the var1+var2+.....+varn-1+varn >= 1
     * 
     * @param ar Array of integer variables passed as input
     */
    
    public void sumVar1Var2VarnGEQ1(String[]ar);
    
    /**
     * multVar1Var2VarnGEQass(vars_name[], ax) creates the constraint
     * ass <= ass1 x ass2 x ... x assn
     * 
     * @param vars_name[] array containing the name of ass1 ... assn
     * @param ax name of the association ass
     */
    public void multVar1Var2VarnGEQass(String[] vars_name, String ax);
    
    /**
     * createMAXmult(v, cl, m) creates the constraint v1 + ... + vn <= m x cl
     * 
     * @param v[] array containing n variables valued either 0 or 1
     * @param cl name of the class valued 0 or m
     * @param m multiplicity
     */
    public void createMAXmult(String[] v, String cl, int m);
    
    /**
     * createMINmult(v, cl, m) creates the constraint v1 + ... + vn >= m x cl
     * 
     * @param v[] array containing n variables valued either 0 or 1
     * @param cl name of the class valued 0 or m
     * @param m multiplicity
     */
    public void createMINmult(String[] v, String cl, int m);
    
    /** 
     * EQvar1impliesEQvar2(var1, var2) creates an implication like this:
     * var1 == true => var2 == true
     *
     * @param var1 variable valued 1
     * @param var2 variable valued 1
     */
    public void EQvar1impliesEQvar2(String var1, String var2);
    
    /** 
     * createDISJOINTconstraint(children_array) creates a disjoint constraint
     * on the variables referred to the classes contained in the array passed as input
     * 
     * @param children_array classes to join via the disjoint constraint
     */
    public void createDISJOINTconstraint(String[] children_array);
    
     /** 
     * createCOMPLETEconstraint(father, children_array) creates a complete constraint
     * on the variables referred to the subclasses contained in the array passed as input
     * and their father
     * 
     * @param father name of the father
     * @param children_array classes to join via the complete constraint
     */
    public void createCOMPLETEconstraint(String father, String[] children_array);
    
    /**
     * sumALLvariables() creates a constraint valued as follows:
     *
     * v1 + v2 + .... +vn >= 1 where v1, v2..., vn are all the variables.
     */
    public void sumALLvariables();
    
    /**
     * existVariable(class_name) tells if a variable is already contained in the model or not
     *
     * @param class_name name of the variable
     * @return true if the variable already exists false otherwise
     */
    public boolean existVariable(String class_name);
    
    /**
     * printVariablesANDConstraints() creates a string representing the model
     * 
     * @return the string representing the model
     */
    public String printVariablesANDConstraints();
    
    /**
     * getSolution() extract the solution of the actual model
     * 
     * @return the a string containing the solution of the actual model
     */
    public String getSolution();
    
    /**
     * getSolutionCSPauxiliar() extracts a vector of all the solutions found
     *
     * @return a vector containing all the solutions of this CSP
     */
    public Vector getSolutionCSPauxiliar();

    /**
     * existSolution() tells if the actual model has a solution or not
     * 
     * @return true if exists a solution for the actual model, false otherwise
     */
    public boolean existSolution();
    
     /** 
     * NOT_EQvar1_AND_EQvar2(class1, class2) creates a constraint like this:
     * !((class1 = 1) ^ (class2 = 1))
     * 
     * @param class1 variable valued 1
     * @param class2 variable valued 1
     */
    public void NOT_EQvar1_AND_EQvar2(String class1, String class2);
    
    /**
     * getCombinations(Vector v) is able to extract possible solutions with an
     * equation like this : SUM(x)=1 for every variable in v
     * 
     * @param v a matrix containing a column corrisponding to a set of variables x
     * @return a vector of vectors of strings. The result of an equation SUM(x) = 1
     */
    public Vector getCombinations(Vector v);
    
    /**
     * getHeader() extract the header of the solution
     * 
     * @return the header of the solution based on the info
     *         stored in the solver and in the model
     *         used to create it
     */
    public String getHeader();
}
