/*
 * Runs randomized tests that apply the same operations to a ReferenceRaster and a
 * TreePixelCollection side by side, using the AbstractRandomTest framework. randomCommand picks
 * each step: if no collection exists yet it starts a new sequence, otherwise it picks a weighted
 * case among clone, add, getPixel, isEmpty, size, clearAt, contains, remove and iterator
 * operations. Each command field is built once from a pair of method references, one for each
 * implementation. Iterators are registered as a separate mutable class, so later hasNext, next and
 * remove steps can refer to them by index. toString and printImports let a generated sequence be
 * printed as Java source.
 */
import edu.uwm.cs.random.AbstractRandomTest;
import edu.uwm.cs.random.Command;
import edu.uwm.cs.util.TriFunction;
import edu.uwm.cs351.Pixel;
import edu.uwm.cs351.TreePixelCollection;
import edu.uwm.cs351.test.ReferenceRaster;

import java.awt.Color;
import java.awt.Point;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;

public class RandomTest extends AbstractRandomTest<ReferenceRaster,TreePixelCollection> {

	protected RandomTest() {
		// Passes both classes, the display name and the "tc" variable prefix, plus the test count
		// and length limits declared further down.
		super(ReferenceRaster.class,TreePixelCollection.class,"TreePixelCollection","tc",MAX_TESTS,DEFAULT_MAX_TEST_LENGTH);
	}

	/**
	 * Uses the inverse transform to draw from an exponential distribution with mean 1. Since 1 -
	 * nextDouble() lies in (0,1], the log never sees zero and the result is never negative.
	 */
	private double nextExponential(Random r) {
		return -Math.log(1-r.nextDouble());
	}

	private static final int MEAN_COORD = 2;

	private int randomCoord(Random r) {
		// Truncation favours small coordinates: a sample of 0.7 scales to 1.4 and becomes 1, and
		// any sample below 0.5 gives 0.
		return (int)(nextExponential(r)*MEAN_COORD);
	}

	/**
	 * These two arrays are parallel, so COLOR_NAMES[i] names COLORS[i]; toString depends on that
	 * order.
	 */
	private static final String[] COLOR_NAMES = { "WHITE", "BLACK", "RED", "BLUE", "GREEN", "YELLOW", "CYAN", "GRAY", "MAGENTA", "PINK", "ORANGE" };
	private static final Color[] COLORS = {  Color.WHITE, Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW,
												Color.CYAN, Color.GRAY, Color.MAGENTA, Color.PINK, Color.ORANGE };
	
	private Color randomColor(Random r) {
		// Doubling before truncation maps samples below 0.5 to index 0, so WHITE is the most
		// common color. A sample of 5.5 or more gives 11 or higher, which runs past the table.
		int i = (int)(2*nextExponential(r));
		if (i >= COLORS.length) return null;
		return COLORS[i];
	}
	
	protected Pixel randomPixel(Random r) {
		int x = randomCoord(r);
		int y = randomCoord(r);
		Color c = randomColor(r);
		// A null color gives a null pixel, so add, contains and remove also get null arguments at
		// times.
		if (c == null) return null;
		return new Pixel(x,y,c);
	}
	
	@Override
	public String toString(Object x) {
		if (x instanceof Pixel) {
			Pixel p = (Pixel)x;
			Point l = p.loc();
			return new StringBuilder("new Pixel(")
			.append(l.x).append(",").append(l.y)
			.append(",").append(toString(p.color()))
			.append(")")
			.toString();
		}
		if (x instanceof Color) {
			for (int i=0; i < COLORS.length; ++i) {
				if (x.equals(COLORS[i])) return new StringBuilder("Color.").append(COLOR_NAMES[i]).toString();
			}
			// Colors that are not in the table print as this placeholder name.
			return "Color.UKNOWN_COLOR";
		}
		return super.toString(x);
	}
	
	/**
	 * The cast goes through Class<?> because Iterator.class has the raw type Class<Iterator>.
	 */
	private static Class<Iterator<Pixel>> itClass = (Class<Iterator<Pixel>>)(Class<?>)Iterator.class;
	private final RegisteredClass<Iterator<Pixel>,Iterator<Pixel>> itMutClass = super.registerMutableClass(itClass,itClass, "Iterator<Pixel>","i");

	@Override
	protected Command<?> randomCommand(Random r) {
		int n = mainClass.size();
		// Every other command needs a collection index in [0,n), so with nothing created the only
		// choice is a new sequence.
		if (n == 0) return newSequenceCommand;
		int ni = itMutClass.size();
		int index = r.nextInt(n);
		int w = r.nextInt(n);
		// The switch has 35 outcomes, and values 29 to 34 fall to the default case. A new sequence
		// is therefore chosen for 7 of the 35 values, while add, for example, gets 3.
		switch(r.nextInt(35)) {
		case 0:
			return newSequenceCommand;
		case 1: 
			return cloneCommand.apply(w);
		case 2:
		case 3:
		case 4:
			return addCommand.apply(w, randomPixel(r));
		case 5:
		case 6:
			return getPixelCommand.apply(w,randomCoord(r),randomCoord(r));
		case 7:
			return isEmptyCommand.apply(w);
		case 8:
		case 9:
			return sizeCommand.apply(w);
		case 10:
		case 11:
		case 12:
			return clearAtCommand.apply(index,randomCoord(r),randomCoord(r));
		// hasNext, next and remove; an iterator is created first if none exists
		case 13:
		case 14:
		case 15:
		case 16:
			if (ni == 0) {
				return iteratorCommand.apply(index);
			}
			// Iterator commands draw their index from [0,ni), not from the collection range.
			return hasNextCommand.apply(r.nextInt(ni));
		case 17:
		case 18:
		case 19:
			if (ni == 0) {
				return iteratorCommand.apply(index);
			}
			return nextCommand.apply(r.nextInt(ni));
		case 20:
			if (ni == 0) {
				return iteratorCommand.apply(index);
			}
			return itRemoveCommand.apply(r.nextInt(ni));
		case 21:
		case 22:
		case 23:
		case 24:
			return containsCommand.apply(index, randomPixel(r));
		case 25:
		case 26:
		case 27:
		case 28:
			return removeCommand.apply(index, randomPixel(r));
		default:
			return newSequenceCommand;
		}
	}
	
	////////////// random test infrastructure
	
	private static final int MAX_TESTS = 1000000;
	private static final int DEFAULT_MAX_TEST_LENGTH = 1000;
	
	@Override
	public void printImports() {
		super.printImports(); // do not forget to call this
		// List extra imports here.
		System.out.println("import java.awt.Color;");
		// The embedded newline prints a blank line between the import groups.
		System.out.println("import java.util.Iterator;\n");
		System.out.println("import edu.uwm.cs351.Pixel;");
		System.out.println("import edu.uwm.cs351.TreePixelCollection;\n");
	}
	
	////////////// commands
	
	private Command<?> newSequenceCommand = newCommand();
	
	/**
	 * Clones the pair at the given index into a new pair.
	 */
	private Function<Integer,Command<?>> cloneCommand = 
	clone(ReferenceRaster::clone,TreePixelCollection::clone,"clone");

	private Function<Integer,Command<?>> sizeCommand = 
			build(lift(ReferenceRaster::size), lift(TreePixelCollection::size),"size");
		
	private Function<Integer,Command<?>> isEmptyCommand = 
			build(lift(AbstractCollection<Pixel>::isEmpty), 
				lift(TreePixelCollection::isEmpty),"isEmpty");
		
	private BiFunction<Integer,Pixel,Command<?>> addCommand = 
			build(lift(ReferenceRaster::add), lift(TreePixelCollection::add),"add");

	private TriFunction<Integer,Integer,Integer,Command<?>> getPixelCommand = 
			build(lift(ReferenceRaster::getPixel), lift(TreePixelCollection::getPixel),"getPixel");
			
	private TriFunction<Integer,Integer,Integer,Command<?>> clearAtCommand = 
			build(lift(ReferenceRaster::clearAt), lift(TreePixelCollection::clearAt),"clearAt");
			
	private BiFunction<Integer,Pixel,Command<?>> containsCommand = 
			build(lift(AbstractCollection<Pixel>::contains), lift(TreePixelCollection::contains),"contains");

	private BiFunction<Integer,Pixel,Command<?>> removeCommand = 
			build(lift(AbstractCollection<Pixel>::remove), lift(TreePixelCollection::remove),"remove");
			
	private Function<Integer,Command<?>> iteratorCommand = 
			build(lift(itMutClass, ReferenceRaster::iterator),
					lift(itMutClass, TreePixelCollection::iterator),"iterator");

	private Function<Integer, Command<?>> hasNextCommand =
	build(itMutClass, lift(Iterator<Pixel>::hasNext), "hasNext");

	private Function<Integer, Command<?>> nextCommand =
	build(itMutClass, lift(Iterator<Pixel>::next), "next");

	private Function<Integer, Command<?>> itRemoveCommand =
	build(itMutClass, lift(Iterator<Pixel>::remove), "remove");


	/**
	 * Creates the tester and hands control to the framework's run method.
	 */
	public static void main(String[] argv) {
		RandomTest rt = new RandomTest();
		rt.run();
	}

}
