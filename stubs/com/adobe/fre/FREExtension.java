// Stands in for the AIR runtime's Java API, which no registry serves.
package com.adobe.fre;

/**
 * The class that AIR loads from the extension. AIR calls initialize once, then asks it for a
 * context, and calls dispose when the extension is unloaded.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
