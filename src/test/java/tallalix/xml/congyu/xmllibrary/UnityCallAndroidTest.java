/*
 * Checks UnityCallAndroid's jobs against values planted in Robolectric's shadows: a sticky battery
 * broadcast, resource qualifiers for screen and locale, shadowed memory info, and files on
 * external storage. Before each test, setUp builds a fresh activity and stores it in
 * UnityPlayer.currentActivity, so the static calls have an activity to work with. savePicToGallery
 * reports only through UnitySendMessage, which the stub logs under the tag Unity, and lastMessage
 * reads the newest such line back. The gallery tests put PNGs into the app's files folder through
 * source and writePng, then inspect the JPEG in DCIM and the broadcast that asks the media scanner
 * to index it.
 */
package tallalix.xml.congyu.xmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityCallAndroidTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void cpuIsHardwareLineAndBuildHardware() {
        String cpu = UnityCallAndroid.GetCPU();
        // The expected shape is a line mentioning hardware, possibly empty, then & and
        // Build.HARDWARE; stripping the suffix by its length leaves just that line.
        String suffix = "&" + Build.HARDWARE;
        assertTrue(cpu, cpu.endsWith(suffix));
        String line = cpu.substring(0, cpu.length() - suffix.length());
        assertTrue(cpu, line.isEmpty() || line.toLowerCase().contains("hardware"));
    }

    /**
     * A sticky broadcast stays available after it is sent, so a later query for the battery intent
     * finds it, and each call replaces the previous one.
     */
    private void battery(int level, int scale) {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    @Test
    public void batteryIsTruncatedPercent() {
        // 199 * 100 / 200 is 99.5, and the expected 99 shows the percentage is truncated, not
        // rounded.
        battery(199, 200);
        assertEquals(99, UnityCallAndroid.GetBatteryState());
    }

    @Test
    public void batteryWithZeroLevelOrScaleIsMinusOne() {
        // A zero level or a zero scale is expected to give -1 rather than 0 or a division by zero.
        battery(0, 100);
        assertEquals(-1, UnityCallAndroid.GetBatteryState());
        battery(50, 0);
        assertEquals(-1, UnityCallAndroid.GetBatteryState());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenPixelsDpiAndDiagonal() {
        // 360dp by 640dp at xxhdpi (density 3, 480 dpi) gives 1080 by 1920 pixels, and the
        // diagonal is sqrt(2.25^2 + 4^2), about 4.589 inches.
        assertEquals(1080, UnityCallAndroid.GetPointX(), 0);
        assertEquals(1920, UnityCallAndroid.GetPointY(), 0);
        assertEquals(480, UnityCallAndroid.GetDpiX(), 0);
        assertEquals(480, UnityCallAndroid.GetDpiY(), 0);
        assertEquals(4.589, UnityCallAndroid.GetScreenSize(), 0.001);
    }

    @Test
    public void clipboardGivesCopiedTextBackAndNullBeforeAnyCopy() throws Exception {
        // clipboard is static and shared across instances and tests, so it is cleared first; the
        // expected "null" is a four-letter string, not a null reference.
        UnityCallAndroid.clipboard = null;
        assertEquals("null", new UnityCallAndroid().getTextFromClipboard());
        // Three separate instances show that the copied text lives in static state, not in one
        // object.
        new UnityCallAndroid().copyTextToClipboard(activity, "hello");
        assertEquals("hello", new UnityCallAndroid().getTextFromClipboard());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void languageIsLanguageDashCountry() {
        assertEquals("pt-BR", UnityCallAndroid.GetLanguage());
    }

    @Test
    public void availMemoryIsWholeMiB() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1536 MiB plus one byte; the expected 1536 shows the bytes are divided by 1024 twice with
        // the remainder dropped.
        info.availMem = 1536L * 1024 * 1024 + 1;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(1536, UnityCallAndroid.getAvailMemory());
    }

    private static String lastMessage() {
        // Throws if nothing was logged under Unity, so it is called only after a call that
        // reports.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    /** The PNG that savePicToGallery(name) reads, with its folder made. */
    private File source(String name) {
        // The app's files folder on external storage, which is where savePicToGallery looks for
        // name.png.
        File files = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "/files");
        files.mkdirs();
        return new File(files, name + ".png");
    }

    private void writePng(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(source(name))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void savePicToGalleryWritesJpegScansAndReports() throws Exception {
        writePng("shot");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // DCIM has to exist beforehand; the next test shows that without it the JPEG write fails
        // with FileNotFoundException.
        dcim.mkdirs();
        File jpeg = new File(dcim, "shot.jpg");
        UnityCallAndroid.savePicToGallery("shot");
        // An empty message means success.
        assertEquals("DataObject.SavePicToGalleryMsg(\"\")", lastMessage());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the header, so the MIME type and size are checked without decoding pixels; 30
        // by 20 matches writePng, so the JPEG keeps the PNG's size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(30, size.outWidth);
        assertEquals(20, size.outHeight);
        // The first broadcast recorded on the application is the scan request, carrying a file URI
        // built from the JPEG's path.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + jpeg.getPath(), scan.getDataString());
    }

    @Test
    public void savePicToGalleryReportsMissingOrUndecodablePngAndUnwritableDcim() throws Exception {
        // Order matters: DCIM is made only after the second call, so that call finds a readable
        // PNG and fails when writing the JPEG.
        UnityCallAndroid.savePicToGallery("absent");
        assertEquals("DataObject.SavePicToGalleryMsg(\"File not exist.\")", lastMessage());
        writePng("shot");
        UnityCallAndroid.savePicToGallery("shot");
        assertTrue(lastMessage(), lastMessage().startsWith("DataObject.SavePicToGalleryMsg(\"java.io.FileNotFoundException: "));
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // Text bytes under a .png name exist but don't decode, which gives a different message and
        // leaves no JPEG behind.
        try (FileOutputStream out = new FileOutputStream(source("text"))) {
            out.write("not a picture".getBytes());
        }
        UnityCallAndroid.savePicToGallery("text");
        assertEquals("DataObject.SavePicToGalleryMsg(\"File not an image.\")", lastMessage());
        assertFalse(new File(dcim, "text.jpg").exists());
    }
}
