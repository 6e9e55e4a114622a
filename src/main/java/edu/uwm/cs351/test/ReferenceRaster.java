/*
 * Keeps pixels in a TreeMap keyed by location in x-then-y order, so lookup, replacement and
 * iteration follow the map directly. The add and clearAt methods and an iterator's remove raise
 * version, which every iterator checks against its own copy on each call.
 */
package edu.uwm.cs351.test;

import edu.uwm.cs351.Pixel;

import java.awt.Point;
import java.util.*;

/** RandomTest's reference: plainly right, at most one pixel a location. */
public class ReferenceRaster extends AbstractCollection<Pixel> {
	private final TreeMap<Point,Pixel> pixels = new TreeMap<>(Comparator.comparingInt((Point p) -> p.x).thenComparingInt(p -> p.y));
	private int version; // counts changes, for fail-fast iterators

	@Override
	public boolean add(Pixel p) {
		// put returns the pixel it replaced, or null for a new location, so only an equal old
		// pixel means no change: (2,0,RED) replaced by (2,0,GREEN) returns true.
		if (p.equals(pixels.put(p.loc(), p))) return false;
		++version;
		return true;
	}

	public Pixel getPixel(int x, int y) {
		return pixels.get(new Point(x, y));
	}

	public boolean clearAt(int x, int y) {
		if (pixels.remove(new Point(x, y)) == null) return false;
		++version;
		return true;
	}

	@Override
	public int size() {
		return pixels.size();
	}

	@Override
	public Iterator<Pixel> iterator() {
		Iterator<Pixel> it = pixels.values().iterator();
		return new Iterator<Pixel>() {
			int expected = version;
			private void check() { if (expected != version) throw new ConcurrentModificationException(); }
			public boolean hasNext() { check(); return it.hasNext(); }
			public Pixel next() { check(); return it.next(); }
			// Taking the raised version keeps this iterator usable while every other iterator over
			// the raster fails on its next call.
			public void remove() { check(); it.remove(); expected = ++version; }
		};
	}

	@Override
	public ReferenceRaster clone() {
		ReferenceRaster c = new ReferenceRaster();
		// Copies by adding each pixel, so the copy has its own map and its own version count.
		c.addAll(this);
		return c;
	}
}
