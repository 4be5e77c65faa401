// Stands in for the AIR runtime's Java API, which no registry serves.
package com.adobe.fre;

/**
 * A function that AS3 calls by the name its context maps it to.
 */
public interface FREFunction {
    FREObject call(FREContext freContext, FREObject[] freObjects);
}
