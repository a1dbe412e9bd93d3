// Plays Unity's part on Robolectric: opens an activity, hands it to UnityPlayer as Unity's player
// does, and calls every job of UnityCallAndroid as a game's C# would, printing each result.
// Run: mvn -q test -Dtest=UnityHostExample -Dtext=... -Dpicture=...
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import tallalix.xml.congyu.xmllibrary.UnityCallAndroid;

/**
 * Robolectric supplies the Android framework on the JVM, and native graphics mode lets Bitmap
 * really encode and decode PNG and JPEG bytes, which the capture and gallery steps need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // The -Dtext and -Dpicture properties pick the clipboard text and the picture's base name;
        // without them the defaults apply.
        String text = System.getProperty("text", "Hello from Unity");
        String picture = System.getProperty("picture", "screenshot");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any UnityCallAndroid call, as the tests also do in setUp, since the static
        // calls below take no activity argument.
        UnityPlayer.currentActivity = activity;
        // What a device keeps: the sticky battery broadcast and a DCIM folder.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Robolectric's external storage directory holds both the DCIM folder and the app's files
        // folder made below.
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "DCIM").mkdirs();

        System.out.println("GetCPU: " + UnityCallAndroid.GetCPU());
        System.out.println("GetBatteryState: " + UnityCallAndroid.GetBatteryState());
        System.out.println("GetScreenSize: " + UnityCallAndroid.GetScreenSize());
        System.out.println("GetPointX: " + UnityCallAndroid.GetPointX());
        System.out.println("GetPointY: " + UnityCallAndroid.GetPointY());
        System.out.println("GetDpiX: " + UnityCallAndroid.GetDpiX());
        System.out.println("GetDpiY: " + UnityCallAndroid.GetDpiY());
        // The clipboard methods are instance methods while the rest are static, so one instance
        // serves both clipboard calls.
        UnityCallAndroid library = new UnityCallAndroid();
        library.copyTextToClipboard(activity, text);
        System.out.println("getTextFromClipboard: " + library.getTextFromClipboard());
        System.out.println("GetLanguage: " + UnityCallAndroid.GetLanguage());
        System.out.println("getAvailMemory: " + UnityCallAndroid.getAvailMemory());

        // Unity's screen capture writes <name>.png into the app's files folder on external storage.
        File files = new File(storage, "Android/data/" + activity.getPackageName() + "/files");
        files.mkdirs();
        // A blank 64x48 PNG stands in for a screen capture and is named so that savePicToGallery
        // finds it.
        try (FileOutputStream out = new FileOutputStream(new File(files, picture + ".png"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UnityCallAndroid.savePicToGallery(picture);
        // savePicToGallery returns nothing and reports only through UnitySendMessage, which the
        // stub logs under the tag Unity, so its result is read from ShadowLog.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage: " + item.msg);
        }
        File jpeg = new File(storage, "DCIM/" + picture + ".jpg");
        // decodeFile gives null when no JPEG was written, and that prints as (none).
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        System.out.println("saved: " + jpeg + (saved == null ? " (none)" : " " + saved.getWidth() + "x" + saved.getHeight()));
    }
}
