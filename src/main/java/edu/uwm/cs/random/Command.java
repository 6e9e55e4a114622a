package edu.uwm.cs.random;

/** A step done on both sides: it appends the statement that repeats it and tells whether they agreed. */
public interface Command<T> {
	/**
	 * The statement is appended even when the sides disagree.
	 */
	boolean execute(StringBuilder code);
}
