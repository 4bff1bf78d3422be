/*
 * Tests the KemetDirectPrint plugin from end to end. A server socket on the loopback address acts
 * as a network printer, and each connection to it lands as one byte array in received. receipt()
 * draws a known image and receiptJob() builds the bytes the plugin must send for it, so raster
 * prints, copies, paper width and the cash drawer pulse are compared byte for byte. The Bluetooth
 * test pairs a device on the shadow adapter, grants permissions through the activity and reads the
 * job from a shadow socket.
 */
package com.briratra.kwaiter3.plugins;

import static com.briratra.kwaiter3.plugins.KemetDatabasePluginTest.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;

import com.briratra.kwaiter3.MainActivity;
import com.briratra.kwaiter3.Page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class KemetDirectPrintPluginTest {
  private static final String ADDRESS = "00:11:22:33:44:55";
  private final MainActivity activity = Page.launch();
  private final ServerSocket printer;
  private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

  /** A network printer on 127.0.0.1 that keeps the bytes of each connection. */
  public KemetDirectPrintPluginTest() throws Exception {
    // Port 0 lets the system pick a free port, which call() then passes to the plugin. The backlog
    // is 5 connections.
    printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread listener = new Thread(() -> {
      while (true) {
        // readAllBytes returns only when the plugin closes its connection, so each queued array is
        // one whole job.
        try (Socket connection = printer.accept(); InputStream in = connection.getInputStream()) {
          received.add(in.readAllBytes());
        } catch (Exception closed) {
          // Once closePrinter closes the socket, accept throws and the thread ends.
          return;
        }
      }
    });
    // A daemon thread, so a listener still waiting in accept cannot keep the JVM alive.
    listener.setDaemon(true);
    listener.start();
  }

  @After
  public void closePrinter() throws Exception {
    printer.close();
  }

  private JSONObject call(String method, JSONObject options) throws Exception {
    // Every call is aimed at the local printer, overwriting any host or port already in options.
    return Page.call(activity, "KemetDirectPrint", method, options.put("host", "127.0.0.1").put("port", printer.getLocalPort()));
  }

  /** A 384 by 40 PNG whose first 8 pixels of each row are black, the rest white. */
  private static String receipt() throws Exception {
    BufferedImage image = new BufferedImage(384, 40, BufferedImage.TYPE_INT_RGB);
    image.getGraphics().fillRect(0, 0, 384, 40);
    // Zeroed RGB values for columns 0 to 7 of all 40 rows make those pixels black.
    image.getRaster().setPixels(0, 0, 8, 40, new int[8 * 40 * 3]);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return Base64.getEncoder().encodeToString(png.toByteArray());
  }

  /** The ESC/POS job for receipt(): init, the raster header, 40 rows of 48 bytes, feed, cut. */
  private static byte[] receiptJob(boolean cut) throws Exception {
    ByteArrayOutputStream job = new ByteArrayOutputStream();
    // A row of 384 dots takes 384 / 8 = 48 bytes, and the header carries that 48 and the row
    // count, 40.
    job.write(new byte[] {0x1b, 0x40, 0x1d, 0x76, 0x30, 0, 48, 0, 40, 0});
    for (int y = 0; y < 40; y++) {
      // The 8 black pixels at the start of a row set every bit of the first byte, and the 47 white
      // bytes after it are zero.
      job.write(0xff);
      job.write(new byte[47]);
    }
    job.write(new byte[] {0x1b, 0x64, 4});
    // With cutPaper false the job simply ends after the feed.
    job.write(cut ? new byte[] {0x1d, 0x56, 0} : new byte[0]);
    return job.toByteArray();
  }

  private byte[] twice(byte[] job) {
    // copies=2 is expected as the same job twice, back to back, in a single connection.
    byte[] both = Arrays.copyOf(job, job.length * 2);
    System.arraycopy(job, 0, both, job.length, job.length);
    return both;
  }

  @Test
  public void printsRasterReceiptsToANetworkPrinter() throws Exception {
    JSONObject answer = call("printRaster", new JSONObject().put("imageBase64", receipt()).put("paperWidth", 58).put("copies", 2));
    byte[] job = receiptJob(true);
    // bytes counts everything sent, both copies included.
    assertEquals(job.length * 2, answer.getJSONObject("data").getInt("bytes"));
    assertArrayEquals(twice(job), received.poll(5, TimeUnit.SECONDS));

    call("printRaster", new JSONObject().put("imageBase64", receipt()).put("cutPaper", false));
    byte[] wide = received.poll(5, TimeUnit.SECONDS);
    // Scaled to 80 mm: 576 dots (72 bytes) a line and 60 lines; no cut after the feed.
    assertArrayEquals(new byte[] {0x1b, 0x40, 0x1d, 0x76, 0x30, 0, 72, 0, 60, 0}, Arrays.copyOf(wide, 10));
    // The width scales by 576 / 384 = 1.5, turning 40 rows into 60. The job is 10 header bytes, 72
    // × 60 = 4320 image bytes and the 3-byte feed, 4333 in all.
    assertEquals(10 + 72 * 60 + 3, wide.length);
  }

  @Test
  public void opensTheCashDrawerWithThePulseAsked() throws Exception {
    call("openCashDrawer", new JSONObject().put("pin", 1).put("onMs", 100).put("offMs", 300));
    // The expected bytes carry the pin and the two times halved: 100 ms becomes 50 and 300 ms
    // becomes 150. The 150 needs a cast because it is past a signed byte's 127.
    assertArrayEquals(new byte[] {0x1b, 0x70, 1, 50, (byte) 150}, received.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void refusesAPrinterOffTheLocalNetwork() throws Exception {
    // A documentation address (TEST-NET-3): it is refused before any connection is made.
    JSONObject answer = Page.call(activity, "KemetDirectPrint", "testConnection", new JSONObject().put("host", "203.0.113.9"));
    assertEquals("PRINTER_NOT_LOCAL", answer.getJSONObject("error").getString("code"));
  }

  @Test
  public void printsToAPairedBluetoothPrinterOnceAllowed() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The shadow adapter reports one bonded device at ADDRESS, which btGetPaired must list later.
    shadowOf(adapter).setBondedDevices(Set.of(ShadowBluetoothDevice.newInstance(ADDRESS)));
    JSONObject print = new JSONObject().put("address", ADDRESS).put("imageBase64", receipt()).put("paperWidth", 58);
    // Before any permission is granted, printing is refused with this message.
    assertEquals("BLUETOOTH_CONNECT permission required", error(Page.call(activity, "KemetDirectPrint", "btPrintRaster", print)));

    // Posted rather than called, because its answer waits for the permission result delivered
    // below.
    String asked = Page.post(activity, "KemetDirectPrint", "requestBluetoothPermissions", new JSONObject());
    ShadowActivity shadow = shadowOf(activity);
    Page.await(() -> shadow.getLastRequestedPermission() != null);
    // Granted on the application before the result is delivered, so the later Bluetooth calls run
    // with both permissions held.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    int granted = PackageManager.PERMISSION_GRANTED;
    activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, shadow.getLastRequestedPermission().requestedPermissions, new int[] {granted, granted});
    assertTrue(Page.answer(activity, asked).getJSONObject("data").getBoolean("granted"));
    JSONObject paired = Page.call(activity, "KemetDirectPrint", "btGetPaired", new JSONObject()).getJSONObject("data");
    assertEquals(ADDRESS, paired.getJSONArray("devices").getJSONObject(0).getString("address"));
    JSONObject elsewhere = new JSONObject().put("address", "printer-1");
    // printer-1 is not in Bluetooth address form, so the call is refused with this message.
    assertEquals("Bluetooth address is invalid", error(Page.call(activity, "KemetDirectPrint", "btOpenCashDrawer", elsewhere)));

    // The test expects the plugin's bytes to arrive on the output sink of this socket.
    BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
    byte[] job = receiptJob(true);
    byte[] sent = new byte[job.length];
    // readFully blocks until exactly job.length bytes have arrived, so it runs on its own thread
    // while this thread makes the call.
    Thread reader = new Thread(() -> {
      try {
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    reader.start();
    assertEquals(job.length, Page.call(activity, "KemetDirectPrint", "btPrintRaster", print).getJSONObject("data").getInt("bytes"));
    // Waits up to 5 seconds for the reader; the Bluetooth job is one copy, ending with the cut.
    reader.join(5000);
    assertArrayEquals(job, sent);
  }
}
