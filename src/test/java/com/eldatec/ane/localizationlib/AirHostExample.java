package com.eldatec.ane.localizationlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.eldatec.ane.localizationlib.barcode.ScannerActivity;
import com.eldatec.ane.localizationlib.ble.BLEService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Does the AIR runtime's part, and no more, for an AIR app that uses this extension; Robolectric
 * stands in for Android, its Bluetooth radio and its camera. Run it with
 * mvn -q test -Dtest=AirHostExample -Dble="ADDRESS,NAME,RSSI;..." -Dbarcode=TEXT
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    /**
     * Loads the extension as AIR does and gives its context the AIR app's activity. AIR asks the
     * context for its functions once, so the same functions serve every AS3 call.
     */
    static Map<String, FREFunction> load(Activity airActivity) {
        FREExtension extension = new LocalizationExtension();
        extension.initialize();
        extension.createContext("").setActivity(airActivity);
        return LocalizationExtension.context.getFunctions();
    }

    /**
     * Calls an extension function by name, with string arguments, as AS3 does.
     */
    static FREObject call(Map<String, FREFunction> functions, String name, String... args) {
        FREObject[] freObjects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            freObjects[i] = FREObject.newObject(args[i]);
        }
        return functions.get(name).call(LocalizationExtension.context, freObjects);
    }

    static BluetoothAdapter adapter(Activity airActivity) {
        return ((BluetoothManager) airActivity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Hands every running scan an advertisement; an empty name advertises none.
     */
    static void advertise(BluetoothAdapter adapter, String address, String name, int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[name.isEmpty() ? 0 : nameBytes.length + 2];
        if (bytes.length > 0) {
            bytes[0] = (byte) (nameBytes.length + 1);
            bytes[1] = 0x09; // complete local name
            System.arraycopy(nameBytes, 0, bytes, 2, nameBytes.length);
        }
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(bytes), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Creates the scanner that scanBarcode asked for, and its surface, which starts the preview.
     */
    static ScannerActivity openScanner(Activity airActivity) {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                shadowOf(airActivity).getNextStartedActivity()).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /**
     * Holds a picture in front of the scanner's camera as one NV21 preview frame, black where the
     * picture is set.
     */
    static void showFrame(ScannerActivity scanner, BitMatrix picture) {
        int size = picture.getWidth();
        byte[] frame = new byte[size * size * 3 / 2];
        for (int i = 0; i < size * size; i++) {
            frame[i] = picture.get(i % size, i / size) ? 0 : (byte) 255;
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void run() throws Exception {
        Activity airActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, FREFunction> functions = load(airActivity);
        BluetoothAdapter adapter = adapter(airActivity);
        adapter.enable();

        call(functions, "init");
        call(functions, "scanBLE", "start");
        var service = Robolectric.buildService(BLEService.class,
                shadowOf(airActivity).getNextStartedService()).create();
        for (String entry : System.getProperty("ble", "").split(";")) {
            if (!entry.isEmpty()) {
                String[] fields = entry.split(",", -1);
                advertise(adapter, fields[0], fields[1], Integer.parseInt(fields[2].trim()));
            }
        }
        call(functions, "scanBLE", "stop");
        service.destroy();

        String barcode = System.getProperty("barcode");
        if (barcode != null) {
            call(functions, "scanBarcode");
            showFrame(openScanner(airActivity), new QRCodeWriter().encode(barcode, BarcodeFormat.QR_CODE, 200, 200));
        }
    }
}
