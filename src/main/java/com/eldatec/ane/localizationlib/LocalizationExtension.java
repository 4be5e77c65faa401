package com.eldatec.ane.localizationlib;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension class that AIR loads. AIR asks it for a context, through which AS3 calls the
 * extension's functions by name.
 */
public class LocalizationExtension implements FREExtension {
    /**
     * The context last created. The BLE service and the barcode scanner are not handed it, so
     * they send their status events to AS3 through this field.
     */
    public static FREContext context;

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        context = new LocalizationContext();
        return context;
    }

    @Override
    public void dispose() {
    }
}
