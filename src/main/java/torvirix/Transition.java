/*
 * A node subtype for transitions that adds only a name-setting constructor.
 */
package torvirix;

public class Transition extends Node {
	public Transition(String n) {
		name = n;
	}
}
