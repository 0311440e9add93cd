// Stand-in for the Adobe AIR runtime (not served by any registry): an ActionScript ByteArray. Its
// bytes are reachable between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {
	private ByteBuffer bytes;

	private FREByteArray() {
		super(new byte[0]);
	}

	public static FREByteArray newByteArray() {
		return new FREByteArray();
	}

	@Override
	public void setProperty(String name, FREObject length) {
		if (!name.equals("length")) {
			super.setProperty(name, length);
		}
		byte[] old = (byte[]) value;
		value = java.util.Arrays.copyOf(old, length.getAsInt());
	}

	public long getLength() {
		return ((byte[]) value).length;
	}

	public void acquire() {
		bytes = ByteBuffer.wrap((byte[]) value);
	}

	public ByteBuffer getBytes() {
		return bytes;
	}

	public void release() {
		bytes = null;
	}
}
