/*
 * Static helpers that turn a throwable's stack trace into log text, and that read and write
 * strings as an int length followed by UTF-8 bytes.
 */
package com.lorvibex.ane;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class Utils {
	public static String ExceptionToString(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** An int byte length, then that many UTF-8 bytes. */
	public static String ReadUTF8(DataInputStream stream) throws IOException {
		// A negative length throws NegativeArraySizeException, and readFully throws EOFException
		// if the stream ends early.
		byte[] bytes = new byte[stream.readInt()];
		stream.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static void WriteUTF8(DataOutputStream stream, String value) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// The length counts bytes, not chars: "é" writes 2 after the 4-byte prefix.
		stream.writeInt(bytes.length);
		stream.write(bytes);
	}
}
