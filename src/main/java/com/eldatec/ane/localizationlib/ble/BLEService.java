package com.eldatec.ane.localizationlib.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.eldatec.ane.localizationlib.LocalizationExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one BLE scan for as long as the service exists. Scanning starts in onCreate and stops in
 * onDestroy, and each device found is sent to AS3 as a "ble" status event.
 */
public class BLEService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager bm;
    /**
     * Callback called when scanning new BLE devices
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback mScannerCallback;
    /*The interface is used for callback when a remote Bluetooth device is found.*/
    @SuppressWarnings("deprecation")
    private BluetoothAdapter.LeScanCallback mLeScannerCallback;

    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bm.getAdapter();
        // If Bluetooth is off or absent when the service is created, no scan starts and nothing
        // here starts one later, so callers must enable Bluetooth first.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            Log.d("ANELOG", "BLE Scan START (service)");
            // Devices with minimum API level 21 (Lollipop) needs the new Android BLE Scanner API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                scanner.startScan(getScannerCallback());
            } else {
                mBluetoothAdapter.startLeScan(getLeScannerCallback());
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and so restarts the scan.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
    }

    /**
     * Stop BLE scan
     */
    private void stopScan() {
        Log.d("ANELOG", "BLE Scan STOP (service)");
        // Callbacks are created only when a scan is started, so a null callback means there is
        // nothing to stop on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScannerCallback != null) {
                BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                // This returns the same cached callback that was passed to startScan, and the
                // scanner matches the scan to stop by that callback. There is no scanner once
                // Bluetooth is off, and the scan has then ended with it.
                if (scanner != null) scanner.stopScan(getScannerCallback());
            }
        } else {
            if (mLeScannerCallback != null) {
                //noinspection deprecation
                mBluetoothAdapter.stopLeScan(mLeScannerCallback);
            }
        }
    }

    /**
     * Send data over ActionScript Event Listener
     *
     * @param deviceName Name of the device
     */
    private void sendResult(String deviceName, String deviceAddress, int rssi) {
        // The name is null when the device advertises none, and org.json drops a key put with a
        // null value, so "name" is then left out of the event.
        if (deviceName != null) deviceName = deviceName.trim();
        Log.d("ANELOG", "Device: " + deviceName + " | " + deviceAddress + " | " + rssi);
        // Create JSON Data
        JSONObject output = new JSONObject();
        try {
            output.put("name", deviceName);
            output.put("address", deviceAddress);
            output.put("rssi", rssi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Send Data
        LocalizationExtension.context.dispatchStatusEventAsync("ble", output.toString());
    }

    /**
     * The callback is created once and reused so that stopLeScan gets the same object that
     * startLeScan got.
     */
    private BluetoothAdapter.LeScanCallback getLeScannerCallback() {
        if (mLeScannerCallback != null) {
            return mLeScannerCallback;
        }

        mLeScannerCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                sendResult(device.getName(), device.getAddress(), rssi);
            }
        };

        return mLeScannerCallback;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScannerCallback() {
        if (mScannerCallback != null) {
            return mScannerCallback;
        }

        mScannerCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // This fires for every advertisement received, so the same address is reported
                // many times with changing RSSI.
                sendResult(result.getScanRecord().getDeviceName(), result.getDevice().getAddress(), result.getRssi());
            }
        };

        return mScannerCallback;
    }

    /* Service Binder giving access to the BLEService */
    public class LocalBinder extends Binder {
        /**
         * Gives a component bound in the same process direct access to this service instance.
         */
        BLEService getService() {
            return BLEService.this;
        }
    }
}
