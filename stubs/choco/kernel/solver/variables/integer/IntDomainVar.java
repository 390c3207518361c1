/*
 * Stand-in for Choco 2's solver variable (choco.kernel.solver.variables.integer), written for
 * VeriFSAT: it shows the value of the Choco 4 variable in the solution last found, and no value
 * when the last search found none.
 */
package choco.kernel.solver.variables.integer;

import org.chocosolver.solver.variables.IntVar;

public class IntDomainVar {

	private final String name;
	private final IntVar chocoVar;
	private Integer value;

	public IntDomainVar(String name, IntVar chocoVar) {
		this.name = name;
		this.chocoVar = chocoVar;
	}

	public IntVar getChocoVar() {
		return chocoVar;
	}

	/** Keeps the value of the current solution, or forgets it when there is none. */
	public void instantiate(boolean found) {
		value = found ? Integer.valueOf(chocoVar.getValue()) : null;
	}

	public int getVal() {
		return value != null ? value : chocoVar.getLB();
	}

	@Override
	public String toString() {
		if (value != null)
			return name + ":" + value;
		return name + ":?" + (chocoVar == null ? "" : "[" + chocoVar.getLB() + ", " + chocoVar.getUB() + "]");
	}
}
