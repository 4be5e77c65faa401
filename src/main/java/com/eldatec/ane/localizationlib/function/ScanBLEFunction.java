/*
 * Starts and stops BLE scanning for the AIR side by starting or stopping BLEService, which sends
 * each found device back as a "ble" status event. The first argument picks the action: "start" or
 * "stop", and any other value is ignored. When Bluetooth is off or absent, start registers a
 * receiver and opens BtCheckActivity, and the service starts only when that activity broadcasts
 * the enabled action. The isScanning flag, kept across calls on this instance, stops a second
 * start or stop from repeating the service call.
 */
package com.eldatec.ane.localizationlib.function;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.eldatec.ane.localizationlib.ble.BLEService;
import com.eldatec.ane.localizationlib.ble.BtCheckActivity;

public class ScanBLEFunction implements FREFunction {

    private Activity activity;
    private boolean isScanning = false;

    /**
     * AS3 Core Call
     *
     * @param freContext the context
     * @param freObjects arguments
     * @return null
     */
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        activity = freContext.getActivity();
        try {
            // A missing argument or a failed string conversion throws, and the empty catch then
            // leaves call returning null with nothing done.
            String s = freObjects[0].getAsString();
            if ("start".equals(s)) {
                runBluetoothScanner();
            } else if("stop".equals(s)) {
                stopScanning();
            }
        } catch (Exception e) {
        }

        // Null for every command; device results reach AS3 only through the service's status
        // events.
        return null;
    }

    /**
     * Run Bluetooth Scanner
     */
    private void runBluetoothScanner() {
        BluetoothManager bm = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bm.getAdapter();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            enableBluetooth();
        } else {
            startScanning();
        }
    }

    /**
     * Enable Bluetooth
     */
    private void enableBluetooth() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BtCheckActivity.BLUETOOTH_ENABLED);
        filter.addAction(BtCheckActivity.BLUETOOTH_DISABLED);
        // Registered before the activity starts, so the broadcast BtCheckActivity sends at once
        // when Bluetooth is already on is not missed.
        activity.registerReceiver(receiver, filter);

        final Intent btCheckIntent = new Intent(activity, BtCheckActivity.class);
        activity.startActivity(btCheckIntent);
    }

    /**
     * Start Bluetooth Service
     */
    private void startScanning() {
        if(isScanning) {
            Log.d("ANELOG", "already scanning");
        } else {
            final Intent bleServiceIntent = new Intent(activity, BLEService.class);
            activity.startService(bleServiceIntent);
            isScanning = true;
        }
    }

    /**
     * Stop Bluetooth Service
     */
    private void stopScanning() {
        if(!isScanning) {
            Log.d("ANELOG", "already stopped");
        } else {
            final Intent bleServiceIntent = new Intent(activity, BLEService.class);
            // Stopping the service runs BLEService.onDestroy, which ends the scan.
            activity.stopService(bleServiceIntent);
            isScanning = false;
        }
    }

    /**
     * Receive from Enable Bluetooth intention
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BtCheckActivity sends one answer per request, so the next "start" registers again.
            activity.unregisterReceiver(this);
            // On the disabled action nothing starts and isScanning stays false, so a later "start"
            // asks again.
            if (BtCheckActivity.BLUETOOTH_ENABLED.equals(intent.getAction())) {
                startScanning();
            }
        }
    };
}
