/*
 * Accepts a call from the AIR side, does nothing and returns null.
 */
package com.eldatec.ane.localizationlib.function;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitFunction implements FREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        return null;
    }
}
