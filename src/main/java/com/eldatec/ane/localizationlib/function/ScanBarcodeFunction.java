/*
 * Opens ScannerActivity when called from the AIR side and returns null at once, so this call gives
 * no scan result to its caller.
 */
package com.eldatec.ane.localizationlib.function;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.eldatec.ane.localizationlib.barcode.ScannerActivity;

public class ScanBarcodeFunction implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // Create intention for barcode scanner activity
        Intent barcodeScannerActivityIntent = new Intent(freContext.getActivity().getApplicationContext(), ScannerActivity.class);
        // NEW_TASK together with MULTIPLE_TASK lets the scanner launch in a task of its own on
        // each call instead of joining an existing one.
        barcodeScannerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Start it
        freContext.getActivity().startActivity(barcodeScannerActivityIntent);
        return null;
    }
}
