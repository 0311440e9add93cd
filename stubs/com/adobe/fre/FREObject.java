// Stand-in for the Adobe AIR runtime (not served by any registry): an ActionScript value.
package com.adobe.fre;

public class FREObject {
	protected Object value;

	protected FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public int getAsInt() {
		return ((Number) value).intValue();
	}

	public double getAsDouble() {
		return ((Number) value).doubleValue();
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public String getAsString() {
		return (String) value;
	}

	/**
	 * This stub throws for every property name, unlike AIR, where setProperty sets the
	 * ActionScript property.
	 */
	public void setProperty(String name, FREObject value) {
		throw new IllegalStateException("no property " + name);
	}
}
