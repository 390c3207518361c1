/*
 * Stand-in for the Choco 2 factory class (choco.Choco), written for VeriFSAT with only the
 * members that ChocoSolver calls. The model it builds is solved by Choco 4 through CPSolver.
 */
package choco;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;

public class Choco {

	/** The options (such as "cp:bound") only choose the domain kind; every domain here is bounded. */
	public static IntegerVariable makeIntVar(String name, int lb, int ub, String... options) {
		return new IntegerVariable(name, lb, ub);
	}

	public static IntegerExpressionVariable plus(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("+", 0, a, b);
	}

	public static IntegerExpressionVariable mult(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("*", 0, a, b);
	}

	public static IntegerExpressionVariable mult(int coefficient, IntegerExpressionVariable a) {
		return new IntegerExpressionVariable("*", coefficient, a);
	}

	public static IntegerExpressionVariable sum(IntegerVariable... variables) {
		return new IntegerExpressionVariable("+", 0, variables);
	}

	public static Constraint geq(IntegerExpressionVariable a, int b) {
		return new Constraint(">=", a, b);
	}

	public static Constraint geq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint(">=", a, b);
	}

	public static Constraint leq(IntegerExpressionVariable a, int b) {
		return new Constraint("<=", a, b);
	}

	public static Constraint leq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("<=", a, b);
	}

	public static Constraint eq(IntegerExpressionVariable a, int b) {
		return new Constraint("=", a, b);
	}

	public static Constraint and(Constraint... constraints) {
		return new Constraint("and", constraints);
	}

	public static Constraint not(Constraint constraint) {
		return new Constraint("not", constraint);
	}

	public static Constraint implies(Constraint a, Constraint b) {
		return new Constraint("implies", a, b);
	}
}
