package edu.uwm.cs351;

import java.util.*;

/** Pixels, at most one a location, in a binary search tree ordered by x, then y. */
public class TreePixelCollection extends AbstractCollection<Pixel> {
	/**
	 * Colour is ignored, so two pixels at one location compare as 0; this keeps one pixel a
	 * location.
	 */
	private static final Comparator<Pixel> ORDER = Comparator.comparingInt(Pixel::x).thenComparingInt(Pixel::y);

	private static class Node {
		Pixel data;
		Node left, right;
		Node(Pixel p, Node l, Node r) { data = p; left = l; right = r; }
	}

	private Node root;
	private int manyNodes;
	private int version; // counts changes, for fail-fast iterators

	private Node add(Node r, Pixel p) {
		if (r == null) { ++manyNodes; ++version; return new Node(p, null, null); }
		int c = ORDER.compare(p, r.data);
		if (c < 0) r.left = add(r.left, p);
		else if (c > 0) r.right = add(r.right, p);
		else if (!r.data.equals(p)) { r.data = p; ++version; }
		return r;
	}

	/** Puts p at its location, replacing any pixel there; false when an equal pixel was there. */
	@Override
	public boolean add(Pixel p) {
		int v = version;
		root = add(root, Objects.requireNonNull(p));
		// A changed version is the only sign that the tree changed.
		return v != version;
	}

	/** The least node after p (or at p, unless strict); the first when p is null. */
	private Node after(Pixel p, boolean strict) {
		Node best = null;
		for (Node r = root; r != null; ) {
			// With null p every comparison goes left, giving the leftmost node.
			int c = p == null ? -1 : ORDER.compare(p, r.data);
			if (c < 0 || c == 0 && !strict) { best = r; r = r.left; }
			else r = r.right;
		}
		return best;
	}

	public Pixel getPixel(int x, int y) {
		// The null colour is never read, because ORDER compares only x and y.
		Pixel key = new Pixel(x, y, null);
		Node n = after(key, false);
		// after gives the least node at or past key; it is a match only at the same location.
		return n == null || ORDER.compare(key, n.data) != 0 ? null : n.data;
	}

	/** The subtree r without the node at key's location, which it has. */
	private Node remove(Node r, Pixel key) {
		int c = ORDER.compare(key, r.data);
		if (c < 0) r.left = remove(r.left, key);
		else if (c > 0) r.right = remove(r.right, key);
		else if (r.left == null) return r.right;
		else if (r.right == null) return r.left;
		else r.right = remove(r.right, r.data = after(key, true).data);
		return r;
	}

	public boolean clearAt(int x, int y) {
		// Checked first because remove requires the location to be present.
		if (getPixel(x, y) == null) return false;
		root = remove(root, new Pixel(x, y, null));
		--manyNodes; ++version;
		return true;
	}

	@Override
	public int size() {
		return manyNodes;
	}

	@Override
	public Iterator<Pixel> iterator() {
		return new Iterator<Pixel>() {
			int expected = version;
			Pixel last; // the last pixel returned, null before the first
			boolean canRemove;
			private void check() { if (expected != version) throw new ConcurrentModificationException(); }
			// Each call searches from the root for the successor of last, so the iterator holds no
			// stack.
			public boolean hasNext() { check(); return after(last, true) != null; }
			public Pixel next() {
				check();
				Node n = after(last, true);
				if (n == null) throw new NoSuchElementException();
				canRemove = true;
				return last = n.data;
			}
			public void remove() {
				check();
				if (!canRemove) throw new IllegalStateException();
				canRemove = false;
				// The successor is found by value, so removing last does not lose the iteration
				// position.
				clearAt(last.x(), last.y());
				// Resynchronised so this iterator stays valid while other iterators fail.
				expected = version;
			}
		};
	}

	private static Node copy(Node r) {
		// Nodes are copied and pixels shared, so the two trees change independently.
		return r == null ? null : new Node(r.data, copy(r.left), copy(r.right));
	}

	@Override
	public TreePixelCollection clone() {
		TreePixelCollection c = new TreePixelCollection();
		c.root = copy(root);
		// version is not copied and starts at 0.
		c.manyNodes = manyNodes;
		return c;
	}
}
