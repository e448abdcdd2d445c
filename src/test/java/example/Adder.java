/*
 * A traced Calculator that adds the numbers; an empty array gives 0.
 */
package example;

@Traced
public class Adder implements Calculator {
	public int sum(int[] numbers) {
		int sum = 0;
		for (int number : numbers) {
			sum += number;
		}
		return sum;
	}
}
