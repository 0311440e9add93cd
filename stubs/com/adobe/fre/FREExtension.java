// Stand-in for the Adobe AIR runtime (not served by any registry): the interface AIR loads an
// extension through.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String type);

	void dispose();
}
