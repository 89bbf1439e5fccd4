package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PdfException;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * An operator of the PostScript calculator language of type 4 functions (PDF 32000-1, 7.10.5).
 * Operands are Integer, Double and Boolean objects on a java.util.Stack.
 */
public abstract class PsOperator {

	/**
	 * The operators that have no class of their own, run by {@link Builtin}.
	 */
	private static final List<String> BUILTINS = Arrays.asList("abs", "add", "atan", "ceiling", "cos", "cvi", "cvr",
			"exp", "floor", "idiv", "neg", "round", "sin", "sqrt", "sub", "truncate", "and", "bitshift", "eq", "false",
			"ge", "ne", "not", "or", "true", "xor", "copy", "dup", "exch", "pop", "roll");

	public abstract void execute(Stack stack) throws PdfException;

	/**
	 * Returns the operator of the given name, or null if the calculator language has none.
	 */
	public static PsOperator forName(String name) {
		switch (name) {
		case "div": return new DivideOperator();
		case "gt": return new GreaterThan();
		case "if": return new IfOperator();
		case "ifelse": return new IfElseOperator();
		case "index": return new IndexOperator();
		case "le": return new LessOrEqual();
		case "lt": return new LessThan();
		case "ln": return new NaturalLog();
		case "log": return new Log10();
		case "mod": return new ModuloOperator();
		case "mul": return new MultiplyOperator();
		default: return BUILTINS.contains(name) ? new Builtin(name) : null;
		}
	}

	/**
	 * Pushes an integer result as an Integer while it fits, otherwise as a Double.
	 */
	static Number integer(long value) {
		return value == (int) value ? (Number) Integer.valueOf((int) value) : (Number) Double.valueOf(value);
	}

	/**
	 * Arithmetic, boolean, bitwise and stack operators. Integer operands give Integer results
	 * where the language says so (add, sub, abs, neg, rounding, idiv, bitwise); the rest give
	 * Double.
	 */
	private static class Builtin extends PsOperator {

		private final String name;

		Builtin(String name) {
			this.name = name;
		}

		@Override
		public void execute(Stack stack) throws PdfException {
			Object a, b;
			switch (name) {
			case "true": stack.push(Boolean.TRUE); return;
			case "false": stack.push(Boolean.FALSE); return;
			case "pop": stack.pop(); return;
			case "dup": stack.push(stack.peek()); return;
			case "exch":
				b = stack.pop();
				a = stack.pop();
				stack.push(b);
				stack.push(a);
				return;
			case "copy": {
				int n = ((Number) stack.pop()).intValue();
				if (n < 0 || n > stack.size()) {
					throw new PdfException("Postscript stack underflow on 'copy'.");
				}
				int base = stack.size() - n;
				for (int i = 0; i < n; i++) {
					stack.push(stack.get(base + i));
				}
				return;
			}
			case "roll": {
				// n j roll: the top n operands move j places up, the ones pushed out wrap round.
				int j = ((Number) stack.pop()).intValue();
				int n = ((Number) stack.pop()).intValue();
				if (n < 0 || n > stack.size()) {
					throw new PdfException("Postscript stack underflow on 'roll'.");
				}
				if (n == 0) {
					return;
				}
				int base = stack.size() - n;
				Object[] top = stack.subList(base, stack.size()).toArray();
				for (int i = 0; i < n; i++) {
					stack.set(base + Math.floorMod(i + j, n), top[i]);
				}
				return;
			}
			case "not":
				a = stack.pop();
				stack.push(a instanceof Boolean ? (Object) !((Boolean) a) : (Object) ~((Number) a).intValue());
				return;
			case "and":
			case "or":
			case "xor":
				b = stack.pop();
				a = stack.pop();
				if (a instanceof Boolean) {
					boolean x = (Boolean) a, y = (Boolean) b;
					stack.push(name.equals("and") ? x & y : name.equals("or") ? x | y : x ^ y);
				} else {
					int x = ((Number) a).intValue(), y = ((Number) b).intValue();
					stack.push(name.equals("and") ? x & y : name.equals("or") ? x | y : x ^ y);
				}
				return;
			case "eq":
			case "ne": {
				b = stack.pop();
				a = stack.pop();
				boolean equal = (a instanceof Number && b instanceof Number)
						? ((Number) a).doubleValue() == ((Number) b).doubleValue() : a.equals(b);
				stack.push(equal == name.equals("eq"));
				return;
			}
			}

			// The remaining operators take numbers only.
			if (name.equals("bitshift")) {
				int shift = ((Number) stack.pop()).intValue();
				int value = ((Number) stack.pop()).intValue();
				stack.push(shift >= 0 ? value << shift : value >>> -shift);
				return;
			}
			if (name.equals("add") || name.equals("sub") || name.equals("idiv") || name.equals("exp")
					|| name.equals("atan") || name.equals("ge")) {
				Number y = (Number) stack.pop();
				Number x = (Number) stack.pop();
				boolean ints = x instanceof Integer && y instanceof Integer;
				switch (name) {
				case "add":
					stack.push(ints ? integer((long) x.intValue() + y.intValue()) : (Number) (x.doubleValue() + y.doubleValue()));
					break;
				case "sub":
					stack.push(ints ? integer((long) x.intValue() - y.intValue()) : (Number) (x.doubleValue() - y.doubleValue()));
					break;
				case "idiv":
					if (y.intValue() == 0) {
						throw new PdfException("Postscript 'idiv' by zero.");
					}
					stack.push(x.intValue() / y.intValue());
					break;
				case "exp":
					stack.push(Math.pow(x.doubleValue(), y.doubleValue()));
					break;
				case "atan": {
					// num den atan: the angle in degrees, from 0 up to 360.
					double angle = Math.toDegrees(Math.atan2(x.doubleValue(), y.doubleValue()));
					stack.push(angle < 0 ? angle + 360 : angle);
					break;
				}
				default:
					stack.push(x.doubleValue() >= y.doubleValue());
				}
				return;
			}

			Number x = (Number) stack.pop();
			boolean isInt = x instanceof Integer;
			double d = x.doubleValue();
			switch (name) {
			case "abs": stack.push(isInt ? integer(Math.abs((long) x.intValue())) : (Number) Math.abs(d)); break;
			case "neg": stack.push(isInt ? integer(-(long) x.intValue()) : (Number) (-d)); break;
			case "ceiling": stack.push(isInt ? x : (Number) Math.ceil(d)); break;
			case "floor": stack.push(isInt ? x : (Number) Math.floor(d)); break;
			// Halves round up: 2.5 gives 3 and -2.5 gives -2.
			case "round": stack.push(isInt ? x : (Number) Math.floor(d + 0.5)); break;
			case "truncate": stack.push(isInt ? x : (Number) (d < 0 ? Math.ceil(d) : Math.floor(d))); break;
			case "cvi": stack.push((int) d); break;
			case "cvr": stack.push(d); break;
			case "sqrt": stack.push(Math.sqrt(d)); break;
			case "sin": stack.push(Math.sin(Math.toRadians(d))); break;
			case "cos": stack.push(Math.cos(Math.toRadians(d))); break;
			default: throw new PdfException("Unknown postscript operator: " + name);
			}
		}

	}

}
