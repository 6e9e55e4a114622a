/*
 * Checks the random tester and the tree collection. The output method captures what a run prints.
 * One test expects RandomTest to pass all its tests. One drives a subclass whose size is one too
 * many through a fixed script and checks the generated JUnit test. One walks TreePixelCollection's
 * add, lookup, removal, cloning and iterator rules by hand.
 */
import static org.junit.Assert.*;

import edu.uwm.cs.random.*;
import edu.uwm.cs351.*;
import edu.uwm.cs351.test.ReferenceRaster;
import java.awt.Color;
import java.io.*;
import java.util.*;
import org.junit.Test;

public class RandomTestTest {
	private static String output(Runnable r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out));
		// Restoring System.out in finally keeps later output visible even when the run throws.
		try { r.run(); } finally { System.setOut(old); }
		return out.toString();
	}

	@Test
	public void allPass() {
		assertEquals("All 1000000 tests passed.\n", output(() -> RandomTest.main(null)));
	}

	public static class Broken extends TreePixelCollection {
		@Override public int size() { return super.size() + 1; }
	}

	@Test
	public void reportsFirstDisagreement() {
		AbstractRandomTest<ReferenceRaster,Broken> t = new AbstractRandomTest<>(ReferenceRaster.class, Broken.class, "Broken", "b", 1000, 9) {
			Command<?>[] script = { newCommand(), build(lift(ReferenceRaster::add), lift(Broken::add), "add").apply(0, null),
				build(lift(ReferenceRaster::size), lift(Broken::size), "size").apply(0) };
			int k;
			// With no objects yet this picks the constructor at index 0. Later calls step k to
			// add(null), on which both sides throw, then to size, where 0 against 1 ends the run.
			protected Command<?> randomCommand(Random r) { return script[k = mainClass.size() == 0 ? 0 : k + 1]; }
		};
		assertTrue(output(t::run).endsWith("public void test() {\n\t\tBroken b0 = new Broken();\n"
			+ "\t\tassertThrows(java.lang.NullPointerException.class, () -> b0.add(null));\n\t\tassertEquals(0, b0.size());\n\t}\n}\n"));
	}

	@Test
	public void treePixelCollectionRules() {
		TreePixelCollection c = new TreePixelCollection();
		Pixel a = new Pixel(2, 0, Color.RED), b = new Pixel(1, 5, Color.BLUE), a2 = new Pixel(2, 0, Color.GREEN);
		// a2 shares a's location with another colour, so it replaces a and counts as a change;
		// only the repeated add of a returns false.
		assertEquals(List.of(true, false, true, true), List.of(c.add(a), c.add(a), c.add(b), c.add(a2)));
		assertEquals(a2, c.getPixel(2, 0));
		// Iteration goes by x first, so b at x 1 precedes a2 at x 2.
		assertEquals(List.of(b, a2), new ArrayList<>(c));
		TreePixelCollection d = c.clone();
		assertTrue(c.clearAt(1, 5));
		assertFalse(c.clearAt(1, 5));
		Iterator<Pixel> it = d.iterator(), stale = d.iterator();
		assertEquals(b, it.next());
		it.remove();
		assertThrows(IllegalStateException.class, it::remove);
		// Removing through it changed d's version, so this older iterator fails.
		assertThrows(ConcurrentModificationException.class, stale::hasNext);
		assertEquals(List.of(a2), new ArrayList<>(d));
	}
}
