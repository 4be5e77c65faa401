/*
 * Checks whether Bluetooth is on, asks the user to turn it on when it is off, then reports the
 * outcome as a broadcast and closes itself. onCreate either answers at once or starts the system
 * enable request, and onActivityResult answers when that request returns. sendResult broadcasts
 * one of the two action strings and calls finish, so the activity has no screen of its own.
 */
package com.eldatec.ane.localizationlib.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BtCheckActivity extends Activity {
    public static final String BLUETOOTH_ENABLED = "com.eldatec.ane.localizationlib.bluetooth.enabled";
    public static final String BLUETOOTH_DISABLED = "com.eldatec.ane.localizationlib.bluetooth.disabled";

    /**
     * Request code used to pick out the answer to the enable request in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bm.getAdapter();
        // A null adapter also takes the enable-request path.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            sendResult(true);
        } else {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Any result other than RESULT_OK, such as the user declining, is reported as
            // disabled.
            sendResult(RESULT_OK == resultCode);
        }
    }

    private void sendResult(boolean isEnabled) {
        Intent intent = new Intent();
        intent.setAction(isEnabled ? BLUETOOTH_ENABLED : BLUETOOTH_DISABLED);
        sendBroadcast(intent);
        finish();
    }
}
