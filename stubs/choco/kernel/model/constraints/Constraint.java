/*
 * Stand-in for Choco 2's model constraint (choco.kernel.model.constraints), written for VeriFSAT:
 * a comparison of expressions, or and / not / implies of constraints. CPSolver turns it into a
 * Choco 4 relational expression and posts it.
 */
package choco.kernel.model.constraints;

import java.util.Map;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.expression.discrete.arithmetic.ArExpression;
import org.chocosolver.solver.expression.discrete.relational.ReExpression;
import org.chocosolver.solver.variables.IntVar;

import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;

/**
 * Holds either a comparison of an expression with a constant or another expression, or constraints
 * joined by and, not or implies. toChoco rebuilds it recursively for Choco 4 and treats any
 * operator other than >= and <= as equality.
 */
public class Constraint {

	private final String operator;
	private IntegerExpressionVariable left;
	private IntegerExpressionVariable right;
	private int value;
	private Constraint[] constraints;

	public Constraint(String operator, IntegerExpressionVariable left, int value) {
		this.operator = operator;
		this.left = left;
		this.value = value;
	}

	public Constraint(String operator, IntegerExpressionVariable left, IntegerExpressionVariable right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public Constraint(String operator, Constraint... constraints) {
		this.operator = operator;
		this.constraints = constraints;
	}

	public ReExpression toChoco(Model model, Map<IntegerVariable, IntVar> variables) {
		if (constraints == null) {
			ArExpression a = left.toChoco(model, variables);
			ArExpression b = right == null ? model.intVar(value) : right.toChoco(model, variables);
			return operator.equals(">=") ? a.ge(b) : operator.equals("<=") ? a.le(b) : a.eq(b);
		}
		ReExpression first = constraints[0].toChoco(model, variables);
		if (operator.equals("not"))
			return first.not();
		if (operator.equals("implies"))
			return first.imp(constraints[1].toChoco(model, variables));
		ReExpression[] others = new ReExpression[constraints.length - 1];
		for (int i = 1; i < constraints.length; i++)
			others[i - 1] = constraints[i].toChoco(model, variables);
		return first.and(others);
	}

	@Override
	public String toString() {
		if (constraints == null)
			return left + " " + operator + " " + (right == null ? String.valueOf(value) : right.toString());
		if (operator.equals("not"))
			return "not(" + constraints[0] + ")";
		if (operator.equals("implies"))
			return "(" + constraints[0] + ") implies (" + constraints[1] + ")";
		StringBuilder text = new StringBuilder();
		for (Constraint c : constraints)
			text.append(text.length() > 0 ? " and " : "").append("(").append(c).append(")");
		return text.toString();
	}
}
