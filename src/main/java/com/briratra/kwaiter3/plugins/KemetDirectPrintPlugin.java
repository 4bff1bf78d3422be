/*
 * Sends raster receipts and cash-drawer pulses from a Capacitor web app to ESC/POS printers over
 * TCP or Bluetooth RFCOMM, and also tests connections and lists paired devices. The printing,
 * drawer and test methods read and clamp their call options on the calling thread and reject early
 * on bad input. They then pass the blocking socket work to the plugin's execute and resolve or
 * reject the call from inside that task. An image goes from base64, through a header-only bounds
 * check, to a Bitmap scaled to the printer's dot width, then through escPosRaster into a byte
 * stream written to a socket from connect or bluetoothSocket. The class holds no mutable fields;
 * only constants are shared.
 */
package com.briratra.kwaiter3.plugins;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The "bluetooth" alias groups CONNECT and SCAN, so requestPermissionForAlias and
 * getPermissionState treat both as one permission.
 */
@CapacitorPlugin(
    name = "KemetDirectPrint",
    permissions = {
        @Permission(
            alias = "bluetooth",
            strings = {
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
            }
        )
    }
)
public class KemetDirectPrintPlugin extends Plugin {
    // Dot widths used as printableWidth: 384 for 58 mm paper and 576 for 80 mm. Both are multiples
    // of 8, so each raster row fills whole bytes (48 and 72).
    private static final int WIDTH_58MM = 384;
    private static final int WIDTH_80MM = 576;
    // Limit on base64 characters, checked before any decoding; 8,000,000 characters decode to at
    // most 6,000,000 bytes.
    private static final int MAX_BASE64_LENGTH = 8_000_000;
    // Pixel height cap, applied both to the source image and to the height it gets after scaling
    // to the print width.
    private static final int MAX_IMAGE_HEIGHT = 12_000;
    // Service record UUID passed to createRfcommSocketToServiceRecord for every Bluetooth
    // connection this class opens.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @PluginMethod
    public void requestBluetoothPermissions(PluginCall call) {
        // Below API 31 the permissions in the alias are not runtime permissions, so the call
        // resolves with granted true and no prompt is shown.
        if (Build.VERSION.SDK_INT < 31 || getPermissionState("bluetooth") == PermissionState.GRANTED) {
            JSObject result = new JSObject();
            result.put("granted", true);
            call.resolve(result);
            return;
        }

        // Capacitor shows the prompt and later passes this same call to
        // bluetoothPermissionCallback.
        requestPermissionForAlias("bluetooth", call, "bluetoothPermissionCallback");
    }

    @PermissionCallback
    private void bluetoothPermissionCallback(PluginCall call) {
        // A denial rejects the call instead of resolving with false, so a caller only ever
        // receives granted true in a resolved result.
        boolean granted = getPermissionState("bluetooth") == PermissionState.GRANTED;
        JSObject result = new JSObject();
        result.put("granted", granted);

        if (granted) {
            call.resolve(result);
        } else {
            call.reject("Bluetooth permission denied");
        }
    }

    @PluginMethod
    public void btGetPaired(PluginCall call) {
        // Reads only already bonded devices; no discovery is started and nothing is connected.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            call.reject("Bluetooth not supported on this device");
            return;
        }

        if (!hasBluetoothPermission()) {
            call.reject("BLUETOOTH_CONNECT permission required");
            return;
        }

        try {
            Set<BluetoothDevice> paired = adapter.getBondedDevices();
            JSONArray devices = new JSArray();

            for (BluetoothDevice device : paired) {
                JSObject deviceObj = new JSObject();
                deviceObj.put("address", device.getAddress());
                // Devices without a readable name are listed under their address, so the name
                // field always holds some text.
                deviceObj.put("name", device.getName() != null ? device.getName() : device.getAddress());
                devices.put(deviceObj);
            }

            JSObject result = new JSObject();
            result.put("devices", devices);
            call.resolve(result);
        } catch (SecurityException error) {
            call.reject("Bluetooth permission required", "BLUETOOTH_PERMISSION_REQUIRED", error);
        }
    }

    @PluginMethod
    public void openCashDrawer(PluginCall call) {
        // The empty default makes a missing host fail below. A port outside 1–65535 falls back to
        // 9100. The timeout is held to 1000–15000 ms, so 500 becomes 1000 and 60000 becomes 15000.
        String host = call.getString("host", "").trim();
        int port = validPort(call.getInt("port", 9100));
        int timeout = clamp(call.getInt("timeout", 5000), 1000, 15000);

        if (host.isEmpty()) {
            call.reject("host is required");
            return;
        }

        // The pulse bytes are built before execute, so all options are read from the call on the
        // calling thread.
        byte[] bytes = cashDrawerPulse(call);
        execute(() -> {
            try (Socket socket = connect(host, port, timeout)) {
                OutputStream stream = socket.getOutputStream();
                stream.write(bytes);
                stream.flush();

                JSObject result = new JSObject();
                result.put("bytes", bytes.length);
                call.resolve(result);
            } catch (SecurityException error) {
                call.reject(error.getMessage(), "PRINTER_NOT_LOCAL", error);
            } catch (Exception error) {
                call.reject("Cash drawer command failed: " + error.getMessage(), "CASH_DRAWER_FAILED", error);
            }
        });
    }

    @PluginMethod
    public void btOpenCashDrawer(PluginCall call) {
        // checkBluetoothAddress needs the colon-separated, uppercase MAC form, so the empty
        // default and lowercase addresses are rejected here.
        String address = call.getString("address", "").trim();
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            call.reject("Bluetooth address is invalid");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            call.reject("Bluetooth not supported on this device");
            return;
        }

        if (!hasBluetoothPermission()) {
            call.reject("BLUETOOTH_CONNECT permission required");
            return;
        }

        // The connection and write happen inside sendCashDrawerCommand, which resolves or rejects
        // the call itself.
        byte[] bytes = cashDrawerPulse(call);
        execute(() -> sendCashDrawerCommand(adapter, address, bytes, call));
    }

    @PluginMethod
    public void btTestConnection(PluginCall call) {
        String address = call.getString("address", "").trim();
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            call.reject("Bluetooth address is invalid");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            call.reject("Bluetooth not supported on this device");
            return;
        }

        if (!hasBluetoothPermission()) {
            call.reject("BLUETOOTH_CONNECT permission required");
            return;
        }

        // checkBluetoothConnection always resolves, even when the connection fails.
        execute(() -> checkBluetoothConnection(adapter, address, call));
    }

    @PluginMethod
    public void btPrintRaster(PluginCall call) {
        String address = call.getString("address", "").trim();
        String imageBase64 = call.getString("imageBase64", "");
        // Copies are held to 1–3. Any paperWidth other than 58 selects the 80 mm width, so 76
        // gives 576 dots.
        int copies = clamp(call.getInt("copies", 1), 1, 3);
        int printableWidth = call.getInt("paperWidth", 80) == 58 ? WIDTH_58MM : WIDTH_80MM;
        boolean cutPaper = call.getBoolean("cutPaper", true);
        boolean beepEnabled = call.getBoolean("beepEnabled", false);
        String beepMode = call.getString("beepMode", "");
        // Count and duration are held to 1–9 because escPosRaster writes them as raw command
        // bytes.
        int beepCount = clamp(call.getInt("beepCount", 1), 1, 9);
        int beepDuration = clamp(call.getInt("beepDuration", 2), 1, 9);

        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            call.reject("Bluetooth address is invalid");
            return;
        }
        // The length check runs before any thread work, so oversized payloads are refused without
        // being decoded.
        if (imageBase64.isEmpty() || imageBase64.length() > MAX_BASE64_LENGTH) {
            call.reject("receipt image is invalid");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            call.reject("Bluetooth not supported on this device");
            return;
        }

        if (!hasBluetoothPermission()) {
            call.reject("BLUETOOTH_CONNECT permission required");
            return;
        }

        execute(() -> {
            Bitmap image = null;
            try {
                // decodePrintableBitmap returns a bitmap exactly printableWidth wide, which
                // escPosRaster needs to fill whole bytes per row.
                image = decodePrintableBitmap(imageBase64, printableWidth);
                byte[] bytes = escPosRaster(image, cutPaper, beepEnabled, beepMode, beepCount, beepDuration);

                try (BluetoothSocket socket = bluetoothSocket(adapter, address)) {
                    OutputStream stream = socket.getOutputStream();
                    // Each copy is flushed on its own, with a 400 ms pause between copies and none
                    // after the last one.
                    for (int i = 0; i < copies; i++) {
                        stream.write(bytes);
                        stream.flush();
                        if (i < copies - 1) {
                            Thread.sleep(400);
                        }
                    }

                    // The socket stays open for 500 ms after the last write before
                    // try-with-resources closes it.
                    Thread.sleep(500);
                }

                JSObject result = new JSObject();
                // The reported count is the total written: job size times copies.
                result.put("bytes", bytes.length * copies);
                call.resolve(result);
            } catch (Exception error) {
                call.reject("Bluetooth print failed: " + error.getMessage(), "BLUETOOTH_PRINT_FAILED", error);
            } finally {
                // The bitmap from decodePrintableBitmap belongs to this task and is recycled
                // whether printing succeeded or not.
                if (image != null) {
                    image.recycle();
                }
            }
        });
    }

    @PluginMethod
    public void testConnection(PluginCall call) {
        String host = call.getString("host", "").trim();
        int port = validPort(call.getInt("port", 9100));
        int timeout = clamp(call.getInt("timeout", 5000), 1000, 15000);

        if (host.isEmpty()) {
            call.reject("host is required");
            return;
        }

        execute(() -> {
            JSObject result = new JSObject();

            // The socket is opened and closed right away; nothing is written to the printer.
            try (Socket socket = connect(host, port, timeout)) {
                result.put("success", true);
                call.resolve(result);
            } catch (SecurityException error) {
                call.reject(error.getMessage(), "PRINTER_NOT_LOCAL", error);
            } catch (Exception error) {
                result.put("success", false);
                result.put("error", error.getMessage());
                call.resolve(result);
            }
        });
    }

    @PluginMethod
    public void printRaster(PluginCall call) {
        String host = call.getString("host", "").trim();
        String imageBase64 = call.getString("imageBase64", "");
        int port = validPort(call.getInt("port", 9100));
        int timeout = clamp(call.getInt("timeout", 5000), 1000, 15000);
        int copies = clamp(call.getInt("copies", 1), 1, 3);
        int printableWidth = call.getInt("paperWidth", 80) == 58 ? WIDTH_58MM : WIDTH_80MM;
        boolean cutPaper = call.getBoolean("cutPaper", true);
        boolean beepEnabled = call.getBoolean("beepEnabled", false);
        String beepMode = call.getString("beepMode", "");
        int beepCount = clamp(call.getInt("beepCount", 1), 1, 9);
        int beepDuration = clamp(call.getInt("beepDuration", 2), 1, 9);

        if (host.isEmpty()) {
            call.reject("host is required");
            return;
        }
        if (imageBase64.isEmpty() || imageBase64.length() > MAX_BASE64_LENGTH) {
            call.reject("receipt image is invalid");
            return;
        }

        execute(() -> {
            Bitmap original = null;
            Bitmap image = null;

            try {
                // Base64.decode throws IllegalArgumentException on malformed input, and the
                // generic catch below reports it as a print failure.
                byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // A bounds-only decode reads the image header without allocating pixels.
                // Undecodable data leaves outWidth at -1, which fails the check below.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bounds);

                // Accepted source sizes are 32–2048 pixels wide and 32–12,000 high.
                if (
                    bounds.outWidth < 32 || bounds.outWidth > 2048 ||
                    bounds.outHeight < 32 || bounds.outHeight > MAX_IMAGE_HEIGHT
                ) {
                    throw new IllegalArgumentException("receipt image dimensions are invalid");
                }

                original = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                // The full decode can still return null, so the decoded bitmap is checked again
                // before its width is used as a divisor.
                if (
                    original == null ||
                    original.getWidth() < 32 ||
                    original.getHeight() < 32 ||
                    original.getHeight() > MAX_IMAGE_HEIGHT
                ) {
                    throw new IllegalArgumentException("receipt image dimensions are invalid");
                }

                // Keeps the aspect ratio with integer math: a 1080×2400 image at 576 dots gives
                // 2400×576/1080 = 1280 rows. Math.max keeps the result at 1 or more.
                int scaledHeight = Math.max(1, original.getHeight() * printableWidth / original.getWidth());
                if (scaledHeight > MAX_IMAGE_HEIGHT) {
                    throw new IllegalArgumentException("receipt image is too long");
                }
                // When the width already matches, the same object is reused; the finally block
                // depends on this identity.
                image = original.getWidth() == printableWidth
                    ? original
                    : Bitmap.createScaledBitmap(original, printableWidth, scaledHeight, true);

                byte[] bytes = escPosRaster(image, cutPaper, beepEnabled, beepMode, beepCount, beepDuration);

                try (Socket socket = connect(host, port, timeout)) {
                    OutputStream stream = socket.getOutputStream();
                    // Unlike the Bluetooth path, every copy is written back to back with no pause
                    // and a single flush.
                    for (int i = 0; i < copies; i++) {
                        stream.write(bytes);
                    }
                    stream.flush();
                    try {
                        // A half-close tells the printer no more data follows, while the socket
                        // stays open until try-with-resources closes it.
                        socket.shutdownOutput();
                    } catch (Exception ignored) {
                        // The job has already been flushed; a failed half-close is ignored.
                    }
                }

                JSObject result = new JSObject();
                result.put("bytes", bytes.length * copies);
                call.resolve(result);
            } catch (SecurityException error) {
                call.reject(error.getMessage(), "PRINTER_NOT_LOCAL", error);
            } catch (Exception error) {
                call.reject("Direct print failed: " + error.getMessage(), "DIRECT_PRINT_FAILED", error);
            } finally {
                // The scaled bitmap is recycled only when it differs from the original, so a
                // reused bitmap is not recycled twice.
                if (image != null && image != original) {
                    image.recycle();
                }
                if (original != null) {
                    original.recycle();
                }
            }
        });
    }

    // Builds ESC p: pin 0 or 1 selects the drawer connector, and on and off times go in 2 ms
    // units. Examples: 120 ms gives 60, 240 gives 120, and 121 gives 61 because 60.5 rounds up.
    // The 20–510 ms clamp keeps each unit in 10–255, so it fits one byte.
    private byte[] cashDrawerPulse(PluginCall call) {
        int pin = clamp(call.getInt("pin", 0), 0, 1);
        int onMs = clamp(call.getInt("onMs", 120), 20, 510);
        int offMs = clamp(call.getInt("offMs", 240), 20, 510);
        int onTime = (int) Math.round(onMs / 2.0);
        int offTime = (int) Math.round(offMs / 2.0);
        return new byte[] { 0x1b, 0x70, (byte) pin, (byte) onTime, (byte) offTime };
    }

    // An out-of-range port falls back to 9100 instead of being clamped, so both 0 and 70000 become
    // 9100.
    private int validPort(int port) {
        return port >= 1 && port <= 65535 ? port : 9100;
    }

    // Example: clamp(20, 1, 9) gives 9 and clamp(-4, 1, 9) gives 1.
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Only site-local, link-local or loopback addresses are accepted.
    private Socket connect(String host, int port, int timeout) throws IOException {
        // getAllByName resolves both names and literal addresses and throws UnknownHostException
        // for unknown names. The first local address in resolver order is used.
        InetAddress address = Arrays.stream(InetAddress.getAllByName(host))
            .filter(item -> item.isSiteLocalAddress() || item.isLinkLocalAddress() || item.isLoopbackAddress())
            .findFirst()
            .orElse(null);

        if (address == null) {
            // SecurityException here signals a non-local target, and every TCP caller maps it to
            // PRINTER_NOT_LOCAL.
            throw new SecurityException("Printer address is not on the local network");
        }

        Socket socket = new Socket();
        // The same timeout bounds the connect and, through setSoTimeout, any later blocking read.
        socket.connect(new InetSocketAddress(address, port), timeout);
        socket.setSoTimeout(timeout);
        return socket;
    }

    // Returns a bitmap owned by the caller, which must recycle it. When a new scaled bitmap is
    // made, the original is recycled here, as it also is before the too-long error. Unlike
    // printRaster, the decoded size is not checked again after the bounds pass.
    private Bitmap decodePrintableBitmap(String imageBase64, int printableWidth) {
        byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bounds);

        if (
            bounds.outWidth < 32 || bounds.outWidth > 2048 ||
            bounds.outHeight < 32 || bounds.outHeight > MAX_IMAGE_HEIGHT
        ) {
            throw new IllegalArgumentException("receipt image dimensions are invalid");
        }

        Bitmap original = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (original == null) {
            throw new IllegalArgumentException("receipt image is invalid");
        }

        int scaledHeight = Math.max(1, original.getHeight() * printableWidth / original.getWidth());
        if (scaledHeight > MAX_IMAGE_HEIGHT) {
            original.recycle();
            throw new IllegalArgumentException("receipt image is too long");
        }
        if (original.getWidth() == printableWidth) {
            return original;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(original, printableWidth, scaledHeight, true);
        original.recycle();
        return scaled;
    }

    // Only BLUETOOTH_CONNECT is checked, even though the alias also covers BLUETOOTH_SCAN.
    private boolean hasBluetoothPermission() {
        return Build.VERSION.SDK_INT < 31 ||
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    // Returns a connected socket that the caller owns and must close; each call opens a new
    // connection.
    private BluetoothSocket bluetoothSocket(BluetoothAdapter adapter, String address)
        throws IOException {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // Discovery is cancelled before connect because an ongoing discovery slows RFCOMM
        // connection attempts.
        adapter.cancelDiscovery();
        try {
            socket.connect();
        } catch (IOException error) {
            // On a failed connect the socket is closed here, because the caller's
            // try-with-resources never receives it.
            socket.close();
            throw error;
        }
        return socket;
    }

    // Sends the bytes in a single write; every failure, including connection errors, rejects with
    // the same code as the TCP drawer path.
    private void sendCashDrawerCommand(
        BluetoothAdapter adapter,
        String address,
        byte[] bytes,
        PluginCall call
    ) {
        try (BluetoothSocket socket = bluetoothSocket(adapter, address)) {
            OutputStream stream = socket.getOutputStream();
            stream.write(bytes);
            stream.flush();

            JSObject result = new JSObject();
            result.put("bytes", bytes.length);
            call.resolve(result);
        } catch (Exception error) {
            call.reject(
                "Bluetooth cash drawer command failed: " + error.getMessage(),
                "CASH_DRAWER_FAILED",
                error
            );
        }
    }

    // Connects, then closes the socket without writing; failures resolve with success false and
    // the message instead of rejecting.
    private void checkBluetoothConnection(
        BluetoothAdapter adapter,
        String address,
        PluginCall call
    ) {
        JSObject result = new JSObject();

        try (BluetoothSocket socket = bluetoothSocket(adapter, address)) {
            result.put("success", true);
            call.resolve(result);
        } catch (Exception error) {
            result.put("success", false);
            result.put("error", error.getMessage());
            call.resolve(result);
        }
    }

    // Builds the whole job in memory in this order: initialise, raster header, one row after
    // another of 1-bit pixels, feed, optional cut, optional beep. Rows come from getPixels, so the
    // image must be at least one pixel wide and high.
    private byte[] escPosRaster(
        Bitmap image,
        boolean cutPaper,
        boolean beepEnabled,
        String beepMode,
        int beepCount,
        int beepDuration
    ) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        // Rounds up to whole bytes, so a width of 577 would need 73 bytes per row.
        int bytesPerLine = (width + 7) / 8;
        // Initial capacity is the pixel data plus room for the command bytes, so the buffer rarely
        // has to grow.
        ByteArrayOutputStream output = new ByteArrayOutputStream(32 + bytesPerLine * height);

        // ESC @ initialises the printer; GS v 0 starts a normal raster image of bytesPerLine by
        // height, each given low byte first.
        output.write(new byte[] { 0x1b, 0x40 });
        // Example: 72 bytes per row gives 0x48 0x00, and 1280 rows gives 0x00 0x05.
        output.write(new byte[] {
            0x1d, 0x76, 0x30, 0x00,
            (byte) bytesPerLine, (byte) (bytesPerLine >> 8),
            (byte) height, (byte) (height >> 8)
        });

        // One row buffer is reused for every line, so only one row of ARGB values is held at a
        // time.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getPixels(row, 0, width, 0, y, width, 1);

            for (int byteIndex = 0; byteIndex < bytesPerLine; byteIndex++) {
                int value = 0;

                for (int bit = 0; bit < 8; bit++) {
                    int x = byteIndex * 8 + bit;
                    // Padding bits past the image width stay 0 and print as white.
                    if (x >= width) {
                        continue;
                    }

                    int pixel = row[x];
                    // Integer luminance with weights that add up to 1000 stays in 0–255. White
                    // gives 255, and mid-grey (200,200,200) gives 200, which falls below the
                    // threshold and prints.
                    int luminance = (
                        Color.red(pixel) * 299 +
                        Color.green(pixel) * 587 +
                        Color.blue(pixel) * 114
                    ) / 1000;

                    // Pixels darker than the threshold are printed as black dots.
                    if (luminance < 205) {
                        // The leftmost pixel of each group of eight goes into the most significant
                        // bit.
                        value |= 1 << (7 - bit);
                    }
                }

                output.write(value);
            }
        }

        // ESC d 4 feeds the paper past the cutter; GS V 0 cuts it.
        output.write(new byte[] { 0x1b, 0x64, 0x04 });
        if (cutPaper) {
            output.write(new byte[] { 0x1d, 0x56, 0x00 });
        }
        // Depending on beepMode, either one ESC B command carrying beepCount and beepDuration or
        // beepCount BEL bytes (0x07) follows the feed and cut.
        if (beepEnabled) {
            if ("".equalsIgnoreCase(beepMode)) {
                output.write(new byte[] { 0x1b, 0x42, (byte) beepCount, (byte) beepDuration });
            } else {
                for (int index = 0; index < beepCount; index++) {
                    output.write(0x07);
                }
            }
        }
        return output.toByteArray();
    }
}
