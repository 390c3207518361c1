/*
 * Stand-in for Choco 2's model interface (choco.kernel.model), written for VeriFSAT with only the
 * members that ChocoSolver calls. CPModel implements it.
 */
package choco.kernel.model;

import java.util.Iterator;
import java.util.List;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

public interface Model {

	void addVariable(IntegerVariable... variables);

	void addConstraint(Constraint... constraints);

	/** The variables in the order they were added. */
	Iterator<IntegerVariable> getIntVarIterator();

	int getNbIntVars();

	List<Constraint> getConstraints();

	void setDefaultExpressionDecomposition(boolean decomposition);

	/** Every variable with its domain, then every constraint, one per line. */
	String pretty();
}
