package edu.uwm.cs.random;

import edu.uwm.cs.util.TriFunction;

import java.util.*;
import java.util.function.*;

/** Random testing of a class T against a reference class R: a disagreement is printed as a JUnit test. */
public abstract class AbstractRandomTest<R,T> {

	/** The objects of a class made so far in this test, reference and tested side by side. */
	public static class RegisteredClass<R,T> {
		/**
		 * Parallel lists: entry i of refs and entry i of tests are one pair, and the generated
		 * code calls that pair prefix + i.
		 */
		final String typeName, prefix;
		final List<R> refs = new ArrayList<>();
		final List<T> tests = new ArrayList<>();

		RegisteredClass(String typeName, String prefix) { this.typeName = typeName; this.prefix = prefix; }
		public int size() { return refs.size(); }
	}

	/** An outcome: a value or what was thrown, and the class of a new object made. */
	record Result(Object value, RuntimeException error, RegisteredClass<?,?> made) {}

	/**
	 * Compared by identity, so a void step is told apart from an operation that returns null.
	 */
	private static final Object VOID = new Object(); // the value of a void operation
	private final List<RegisteredClass<?,?>> registered = new ArrayList<>();
	protected final RegisteredClass<R,T> mainClass;
	private final Class<R> refClass;
	private final Class<T> testClass;
	private final int maxTests, maxTestLength;

	protected AbstractRandomTest(Class<R> r, Class<T> t, String typeName, String prefix, int maxTests, int maxTestLength) {
		// Registered first, so run clears it along with every later class.
		mainClass = registerMutableClass(r, t, typeName, prefix);
		refClass = r;
		testClass = t;
		this.maxTests = maxTests;
		this.maxTestLength = maxTestLength;
	}

	protected <R2,T2> RegisteredClass<R2,T2> registerMutableClass(Class<R2> r, Class<T2> t, String typeName, String prefix) {
		RegisteredClass<R2,T2> rc = new RegisteredClass<>(typeName, prefix);
		registered.add(rc);
		return rc;
	}

	protected abstract Command<?> randomCommand(Random r);

	public String toString(Object x) {
		return String.valueOf(x);
	}

	public void printImports() {
		System.out.println("import static org.junit.Assert.*;\nimport org.junit.Test;");
	}

	/** Lifting: the operation gives its outcome instead of throwing. */
	private static Result outcome(RegisteredClass<?,?> made, Supplier<?> op) {
		// Only RuntimeException is caught; a failed operation records no made object.
		try { return new Result(op.get(), null, made); }
		catch (RuntimeException e) { return new Result(null, e, null); }
	}

	protected <A,U> Function<A,Result> lift(Function<A,U> f) {
		return lift(null, f);
	}

	protected <A> Function<A,Result> lift(Consumer<A> f) {
		return lift(null, a -> { f.accept(a); return VOID; });
	}

	protected <A,B,U> BiFunction<A,B,Result> lift(BiFunction<A,B,U> f) {
		return (a,b) -> outcome(null, () -> f.apply(a, b));
	}

	protected <A,B,C,U> TriFunction<A,B,C,Result> lift(TriFunction<A,B,C,U> f) {
		return (a,b,c) -> outcome(null, () -> f.apply(a, b, c));
	}

	/** For an operation whose result is a new object of rc. */
	protected <A,U> Function<A,Result> lift(RegisteredClass<?,?> rc, Function<A,U> f) {
		return a -> outcome(rc, () -> f.apply(a));
	}

	/** Appends a step's statement; tells whether the tested outcome b agrees with the reference's a. */
	@SuppressWarnings("unchecked")
	private boolean step(Result a, Result b, String call, StringBuilder code) {
		// The reference's outcome alone decides which statement is written; the tested outcome is
		// only checked against it.
		RegisteredClass<Object,Object> rc = (RegisteredClass<Object,Object>)a.made;
		if (a.error != null) {
			code.append("\t\tassertThrows(" + a.error.getClass().getCanonicalName() + ".class, () -> " + call + ");\n");
			// isInstance is false for a null b.error, so the tested side must throw the same class
			// or a subclass.
			return a.error.getClass().isInstance(b.error);
		}
		if (rc != null) {
			// Named by the current size, so the first object made is prefix0, the next prefix1.
			code.append("\t\t" + rc.typeName + " " + rc.prefix + rc.size() + " = " + call + ";\n");
			// Short-circuit: when the tested side made nothing, neither list grows and the indices
			// stay paired.
			return b.made != null && rc.refs.add(a.value) && rc.tests.add(b.value);
		}
		// The expected value is printed with toString, so it must be valid Java source for
		// assertEquals.
		code.append(a.value == VOID ? "\t\t" + call + ";\n" : "\t\tassertEquals(" + toString(a.value) + ", " + call + ");\n");
		return b.error == null && Objects.equals(a.value, b.value);
	}

	/** Does rf and tf on object i of rc; call is the method's name and arguments. */
	private <R2,T2> Command<?> command(RegisteredClass<R2,T2> rc, int i, Function<? super R2,Result> rf, Function<? super T2,Result> tf, String call) {
		// The reference runs before the tested side; i must be below rc.size() or get throws.
		return code -> step(rf.apply(rc.refs.get(i)), tf.apply(rc.tests.get(i)), rc.prefix + i + "." + call, code);
	}

	protected Function<Integer,Command<?>> build(Function<? super R,Result> rf, Function<? super T,Result> tf, String name) {
		return i -> command(mainClass, i, rf, tf, name + "()");
	}

	protected <A> BiFunction<Integer,A,Command<?>> build(BiFunction<? super R,A,Result> rf, BiFunction<? super T,A,Result> tf, String name) {
		return (i,a) -> command(mainClass, i, r -> rf.apply(r, a), t -> tf.apply(t, a), name + "(" + toString(a) + ")");
	}

	protected <A,B> TriFunction<Integer,A,B,Command<?>> build(TriFunction<? super R,A,B,Result> rf, TriFunction<? super T,A,B,Result> tf, String name) {
		return (i,a,b) -> command(mainClass, i, r -> rf.apply(r, a, b), t -> tf.apply(t, a, b), name + "(" + toString(a) + "," + toString(b) + ")");
	}

	protected <R2> Function<Integer,Command<?>> build(RegisteredClass<R2,R2> rc, Function<? super R2,Result> f, String name) {
		// One function serves both sides because reference and tested objects share the type R2.
		return i -> command(rc, i, f, f, name + "()");
	}

	protected Function<Integer,Command<?>> clone(Function<R,R> rf, Function<T,T> tf, String name) {
		// The copy is registered in mainClass, so later commands can address it by index.
		return build(lift(mainClass, rf), lift(mainClass, tf), name);
	}

	/** Makes a new pair with the no-argument constructors. */
	protected Command<?> newCommand() {
		// A failing constructor becomes an IllegalStateException, recorded like any other thrown
		// error.
		Function<Class<?>,Result> make = lift(mainClass, c -> {
			try { return c.getDeclaredConstructor().newInstance(); }
			catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
		});
		return code -> step(make.apply(refClass), make.apply(testClass), "new " + mainClass.typeName + "()", code);
	}

	public void run() {
		Random r = new Random();
		for (int test = 0; test < maxTests; ++test) {
			// Cleared each test so object numbering restarts at 0 in every generated test.
			for (RegisteredClass<?,?> rc : registered) { rc.refs.clear(); rc.tests.clear(); }
			StringBuilder code = new StringBuilder();
			// Between 1 and maxTestLength steps, inclusive.
			for (int n = 1 + r.nextInt(maxTestLength); n > 0; --n) {
				// Stops at the first disagreement; the failing step's statement is already in
				// code.
				if (!randomCommand(r).execute(code)) {
					printImports();
					System.out.print("public class TestGen {\n\t@Test\n\tpublic void test() {\n" + code + "\t}\n}\n");
					return;
				}
			}
		}
		System.out.println("All " + maxTests + " tests passed.");
	}
}
