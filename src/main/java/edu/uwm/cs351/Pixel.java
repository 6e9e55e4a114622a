package edu.uwm.cs351;

import java.awt.*;

/** A coloured point; equal pixels have equal locations and colours. */
public record Pixel(int x, int y, Color color) {
	/**
	 * Each call gives a fresh Point, so changing it leaves the pixel unchanged.
	 */
	public Point loc() { return new Point(x, y); }
}
