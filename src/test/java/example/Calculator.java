/*
 * Sums an int array; callers reach the proxied traced adder through it.
 */
package example;

public interface Calculator {
	int sum(int[] numbers);
}
