/*
 * Drives each job as an AIR app would, through the helpers in AirHostExample, and checks status
 * events and the activities and services Android was asked to start. Robolectric only records
 * those starts, so each test builds the started service or activity itself from the recorded
 * intent.
 */
package com.eldatec.ane.localizationlib;

import static com.eldatec.ane.localizationlib.AirHostExample.adapter;
import static com.eldatec.ane.localizationlib.AirHostExample.advertise;
import static com.eldatec.ane.localizationlib.AirHostExample.call;
import static com.eldatec.ane.localizationlib.AirHostExample.openScanner;
import static com.eldatec.ane.localizationlib.AirHostExample.showFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREFunction;
import com.eldatec.ane.localizationlib.barcode.ScannerActivity;
import com.eldatec.ane.localizationlib.ble.BLEService;
import com.eldatec.ane.localizationlib.ble.BtCheckActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each job as AS3 starts it, through the context that LocalizationExtension creates.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationExtensionTest {

    private Activity airActivity;
    private ShadowActivity air;
    private Map<String, FREFunction> functions;
    private List<String[]> events;

    @Before
    public void setUp() {
        airActivity = Robolectric.buildActivity(Activity.class).setup().get();
        air = shadowOf(airActivity);
        functions = AirHostExample.load(airActivity);
        // This is the context's own list, not a copy, so events dispatched later in the test show
        // up in it.
        events = LocalizationExtension.context.getStatusEvents();
    }

    @Test
    public void contextOffersTheThreeFunctions() {
        assertEquals(Set.of("init", "scanBLE", "scanBarcode"), functions.keySet());
        assertNull(call(functions, "init"));
    }

    @Test
    public void scanWithBluetoothOnReportsEachAdvertisement() throws Exception {
        BluetoothAdapter adapter = adapter(airActivity);
        adapter.enable();
        call(functions, "scanBLE", "start");
        Intent started = air.getNextStartedService();
        assertEquals(BLEService.class.getName(), started.getComponent().getClassName());
        // A second start, made before any service has run, must not start another.
        call(functions, "scanBLE", "start");
        assertNull(air.getNextStartedService());

        var service = Robolectric.buildService(BLEService.class, started).create();
        // The trailing space is expected back trimmed, and the second device advertises no name at
        // all.
        advertise(adapter, "AA:BB:CC:DD:EE:01", "Tag1 ", -60);
        advertise(adapter, "AA:BB:CC:DD:EE:02", "", -75);
        assertEquals(2, events.size());
        assertEquals("ble", events.get(0)[0]);
        JSONObject named = new JSONObject(events.get(0)[1]);
        assertEquals("Tag1", named.getString("name"));
        assertEquals("AA:BB:CC:DD:EE:01", named.getString("address"));
        assertEquals(-60, named.getInt("rssi"));
        assertFalse(new JSONObject(events.get(1)[1]).has("name"));

        call(functions, "scanBLE", "stop");
        // stop must ask Android to stop the same service component that start started.
        assertEquals(started.getComponent(), air.getNextStoppedService().getComponent());
        service.destroy();
        // Destroying the service must leave no scan running on the adapter.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

        // Bluetooth turned off during a scan leaves no scanner to stop.
        service = Robolectric.buildService(BLEService.class, started).create();
        adapter.disable();
        // With Bluetooth and always-available BLE scanning both off, destroy must still return
        // without throwing; the test asserts nothing beyond that.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        service.destroy();
    }

    @Test
    public void scanWithBluetoothOffAsksToEnableIt() {
        // setUp never enables the adapter, so Bluetooth is off. A declined prompt finishes
        // BtCheckActivity without starting the service, and an accepted one starts it.
        assertTrue(startWithBluetoothOff(Activity.RESULT_CANCELED));
        assertNull(air.getNextStartedService());
        assertTrue(startWithBluetoothOff(Activity.RESULT_OK));
        assertEquals(BLEService.class.getName(), air.getNextStartedService().getComponent().getClassName());
    }

    /**
     * Calls "start" with Bluetooth off and answers the enable prompt; tells whether BtCheckActivity
     * then finished.
     */
    private boolean startWithBluetoothOff(int resultCode) {
        call(functions, "scanBLE", "start");
        Intent intent = air.getNextStartedActivity();
        assertEquals(BtCheckActivity.class.getName(), intent.getComponent().getClassName());
        BtCheckActivity btCheck = Robolectric.buildActivity(BtCheckActivity.class, intent).setup().get();
        // The enable prompt is started for a result, so the answer comes back to BtCheckActivity.
        Intent prompt = shadowOf(btCheck).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        shadowOf(btCheck).receiveResult(prompt, resultCode, null);
        // Runs work that the result handling queued on the main thread, before isFinishing and the
        // started service are read.
        shadowOf(Looper.getMainLooper()).idle();
        return btCheck.isFinishing();
    }

    @Test
    public void unknownWordOrMissingArgumentStartsNothing() {
        // scanBLE must neither throw nor start anything when given a word other than start or
        // stop, or when called with no argument.
        call(functions, "scanBLE", "pause");
        call(functions, "scanBLE");
        assertNull(air.getNextStartedActivity());
        assertNull(air.getNextStartedService());
    }

    @Test
    public void scanBarcodeSendsTheFirstCodeSeen() throws Exception {
        call(functions, "scanBarcode");
        // The intent is peeked, not taken, because openScanner takes this same intent to build the
        // scanner.
        Intent intent = air.peekNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ScannerActivity scanner = openScanner(airActivity);
        // An empty 200-by-200 matrix becomes an all-white frame of 200 * 200 * 3 / 2 = 60000
        // bytes. No code is found in it, so nothing is sent and the scan goes on.
        showFrame(scanner, new BitMatrix(200));
        assertTrue(events.isEmpty());
        assertFalse(scanner.isFinishing());
        // The next frame holds a QR code, so exactly one event carries its text and the scanner
        // finishes.
        showFrame(scanner, new QRCodeWriter().encode("SHELF-7", BarcodeFormat.QR_CODE, 200, 200));
        assertEquals(1, events.size());
        assertEquals("barcode", events.get(0)[0]);
        assertEquals("SHELF-7", events.get(0)[1]);
        assertTrue(scanner.isFinishing());
    }
}
