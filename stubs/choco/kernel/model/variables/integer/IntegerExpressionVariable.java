/*
 * Stand-in for Choco 2's integer expression (choco.kernel.model.variables.integer), written for
 * VeriFSAT: a sum or product of expressions, or a constant times an expression. CPSolver turns
 * it into a Choco 4 arithmetic expression.
 */
package choco.kernel.model.variables.integer;

import java.util.Map;
import java.util.stream.LongStream;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.expression.discrete.arithmetic.ArExpression;
import org.chocosolver.solver.variables.IntVar;

public class IntegerExpressionVariable {

	private final String operator;
	private final int coefficient;
	private final IntegerExpressionVariable[] operands;

	/** operator is "+" or "*"; a coefficient other than 0 multiplies the single operand. */
	public IntegerExpressionVariable(String operator, int coefficient, IntegerExpressionVariable... operands) {
		this.operator = operator;
		this.coefficient = coefficient;
		this.operands = operands;
	}

	public ArExpression toChoco(Model model, Map<IntegerVariable, IntVar> variables) {
		if (coefficient != 0)
			return operands[0].toChoco(model, variables).mul(coefficient);
		if (operands.length == 0)
			return model.intVar(0);
		ArExpression expression = operands[0].toChoco(model, variables);
		for (int i = 1; i < operands.length; i++) {
			ArExpression next = operands[i].toChoco(model, variables);
			expression = operator.equals("+") ? expression.add(next) : times(model, expression.intVar(), next.intVar());
		}
		return expression;
	}

	/** x * y, with the bounds of the product kept within what Choco 4 accepts for a variable. */
	private static IntVar times(Model model, IntVar x, IntVar y) {
		long[] products = { (long) x.getLB() * y.getLB(), (long) x.getLB() * y.getUB(),
				(long) x.getUB() * y.getLB(), (long) x.getUB() * y.getUB() };
		long lb = Math.max(LongStream.of(products).min().getAsLong(), IntVar.MIN_INT_BOUND);
		long ub = Math.min(LongStream.of(products).max().getAsLong(), IntVar.MAX_INT_BOUND);
		IntVar z = model.intVar((int) lb, (int) ub, true);
		model.times(x, y, z).post();
		return z;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(coefficient != 0 ? coefficient + "*" : "(");
		for (int i = 0; i < operands.length; i++)
			text.append(i > 0 ? " " + operator + " " : "").append(operands[i]);
		return coefficient != 0 ? text.toString() : text.append(")").toString();
	}
}
