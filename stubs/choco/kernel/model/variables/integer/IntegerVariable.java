/*
 * Stand-in for Choco 2's model variable (choco.kernel.model.variables.integer), written for
 * VeriFSAT: a named integer with bounds. Two variables of the same name are distinct.
 */
package choco.kernel.model.variables.integer;

import java.util.Map;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.expression.discrete.arithmetic.ArExpression;
import org.chocosolver.solver.variables.IntVar;

public class IntegerVariable extends IntegerExpressionVariable {

	private final String name;
	private final int lowB;
	private final int uppB;

	public IntegerVariable(String name, int lowB, int uppB) {
		super("var", 0);
		this.name = name;
		this.lowB = lowB;
		this.uppB = uppB;
	}

	public String getName() {
		return name;
	}

	public int getLowB() {
		return lowB;
	}

	public int getUppB() {
		return uppB;
	}

	@Override
	public ArExpression toChoco(Model model, Map<IntegerVariable, IntVar> variables) {
		return variables.computeIfAbsent(this, v -> model.intVar(name, lowB, uppB, true));
	}

	@Override
	public String toString() {
		return name;
	}
}
