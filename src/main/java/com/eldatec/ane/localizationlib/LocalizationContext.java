/*
 * Binds each name AS3 calls to one extension function; the context keeps no state of its own, so
 * dispose has nothing to release.
 */
package com.eldatec.ane.localizationlib;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.eldatec.ane.localizationlib.function.InitFunction;
import com.eldatec.ane.localizationlib.function.ScanBLEFunction;
import com.eldatec.ane.localizationlib.function.ScanBarcodeFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the AS3 function names to the extension's functions.
 */
public class LocalizationContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Keys must match, case included, the names AS3 passes; each call builds a new map and new
        // functions.
        Map<String, FREFunction> functions = new HashMap<>();
        functions.put("init", new InitFunction());
        functions.put("scanBLE", new ScanBLEFunction());
        functions.put("scanBarcode", new ScanBarcodeFunction());
        return functions;
    }

    @Override
    public void dispose() {
    }
}
