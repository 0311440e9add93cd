// Stand-in for the Adobe AIR runtime (not served by any registry): a native function AIR calls.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
