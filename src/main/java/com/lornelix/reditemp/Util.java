/*
 * Converts temperatures between Celsius and Fahrenheit.
 */
package com.lornelix.reditemp;

public class Util {
	public static double temperatureC2F(double input){
		// F = 1.8 * C + 32: 100 °C gives 212 °F, and the method below inverts it.
		return 32 + 1.8*input;
	}
	public static double temperatureF2C(double input){
		return (input-32)/1.8;
	}
}
