/*
 * Stand-in for Choco 2's CPModel (choco.cp.model), written for VeriFSAT: it keeps the variables
 * and constraints that ChocoSolver adds; CPSolver reads them into a Choco 4 model.
 */
package choco.cp.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

public class CPModel implements Model {

	private final List<IntegerVariable> variables = new ArrayList<IntegerVariable>();
	private final List<Constraint> constraints = new ArrayList<Constraint>();

	@Override
	public void addVariable(IntegerVariable... variables) {
		for (IntegerVariable v : variables)
			this.variables.add(v);
	}

	@Override
	public void addConstraint(Constraint... constraints) {
		for (Constraint c : constraints)
			this.constraints.add(c);
	}

	@Override
	public Iterator<IntegerVariable> getIntVarIterator() {
		return variables.iterator();
	}

	@Override
	public int getNbIntVars() {
		return variables.size();
	}

	@Override
	public List<Constraint> getConstraints() {
		return constraints;
	}

	/** Choco 4 always decomposes the expressions, so there is nothing to set. */
	@Override
	public void setDefaultExpressionDecomposition(boolean decomposition) {
	}

	@Override
	public String pretty() {
		StringBuilder text = new StringBuilder();
		for (IntegerVariable v : variables)
			text.append(v.getName()).append(" [").append(v.getLowB()).append(", ").append(v.getUppB()).append("]\n");
		for (Constraint c : constraints)
			text.append(c).append("\n");
		return text.toString();
	}
}
