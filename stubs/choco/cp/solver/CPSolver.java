/*
 * Stand-in for Choco 2's CPSolver (choco.cp.solver), written for VeriFSAT: read turns the model
 * into a Choco 4 model, and solve / nextSolution hand the search on to Choco 4.
 */
package choco.cp.solver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.variables.IntVar;

import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;
import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * Rebuilds the model as a new Choco 4 model on each read. The search fixes the model's own
 * variables first, lowest value first, then any helper variables. solve does exactly what
 * nextSolution does.
 */
public class CPSolver implements Solver {

	private org.chocosolver.solver.Model chocoModel;
	private final Map<IntegerVariable, IntVar> variables = new HashMap<IntegerVariable, IntVar>();
	private final List<IntDomainVar> intVars = new ArrayList<IntDomainVar>();
	private int nbConstraints;
	private int timeCount;

	@Override
	public void read(Model model) {
		chocoModel = new org.chocosolver.solver.Model();
		variables.clear();
		intVars.clear();
		List<IntVar> decisions = new ArrayList<IntVar>();
		for (Iterator<IntegerVariable> it = model.getIntVarIterator(); it.hasNext();) {
			IntegerVariable v = it.next();
			IntVar var = (IntVar) v.toChoco(chocoModel, variables);
			decisions.add(var);
			intVars.add(new IntDomainVar(v.getName(), var));
		}
		for (Constraint c : model.getConstraints())
			c.toChoco(chocoModel, variables).post();
		nbConstraints = model.getConstraints().size();
		if (!decisions.isEmpty())
			chocoModel.getSolver().setSearch(Search.inputOrderLBSearch(decisions.toArray(new IntVar[0])),
					Search.inputOrderLBSearch(chocoModel.retrieveIntVars(true)));
	}

	@Override
	public Boolean solve() {
		return nextSolution();
	}

	@Override
	public Boolean nextSolution() {
		boolean found = chocoModel != null && chocoModel.getSolver().solve();
		timeCount = chocoModel == null ? 0 : (int) (chocoModel.getSolver().getTimeCount() * 1000);
		for (IntDomainVar v : intVars)
			v.instantiate(found);
		return found;
	}

	@Override
	public IntDomainVar getVar(IntegerVariable variable) {
		IntVar var = variables.get(variable);
		for (IntDomainVar v : intVars)
			if (v.getChocoVar() == var)
				return v;
		return new IntDomainVar(variable.getName(), null);
	}

	@Override
	public IntDomainVar getIntVar(int index) {
		return intVars.get(index);
	}

	@Override
	public int getNbIntVars() {
		return intVars.size();
	}

	@Override
	public int getNbIntConstraints() {
		return nbConstraints;
	}

	@Override
	public int getTimeCount() {
		return timeCount;
	}
}
