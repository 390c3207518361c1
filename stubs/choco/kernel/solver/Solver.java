/*
 * Stand-in for Choco 2's solver interface (choco.kernel.solver), written for VeriFSAT with only
 * the members that ChocoSolver calls. CPSolver implements it with Choco 4.
 */
package choco.kernel.solver;

import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.variables.integer.IntDomainVar;

public interface Solver {

	void read(Model model);

	/** TRUE when a first solution is found. */
	Boolean solve();

	/** Moves to the next solution; FALSE when none is left. */
	Boolean nextSolution();

	IntDomainVar getVar(IntegerVariable variable);

	IntDomainVar getIntVar(int index);

	int getNbIntVars();

	int getNbIntConstraints();

	/** Milliseconds spent by the last search. */
	int getTimeCount();
}
