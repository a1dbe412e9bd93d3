/*
 * Static helpers called from Unity report device facts: CPU hardware strings, battery percent,
 * screen diagonal, pixel size and dpi, locale tag and free memory in MiB. Most of them read the
 * current activity from UnityPlayer.currentActivity. Clipboard copy and read share one static
 * ClipboardManager, so a copy must happen before a read can return real text. The picture saver
 * decodes a PNG from the app's external files folder and writes it as a JPEG into DCIM on the UI
 * thread, then reports the outcome to the Unity object "DataObject" by UnitySendMessage.
 */
package tallalix.xml.congyu.xmllibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class UnityCallAndroid {

    public UnityCallAndroid() {
    }

    /**
     * Returns "<cpuinfo line>&<Build.HARDWARE>", for example "Hardware\t: Qualcomm&qcom"; if no
     * line matches, the first part is empty, giving "&qcom", and any exception gives an empty
     * string.
     */
    public static String GetCPU() {
        String result = "";
        try {
            String path = "/proc/cpuinfo";
            String[] cpuInfo = {"", ""};  // 0 - "Hardware" line from cpuinfo, 1 - Build.HARDWARE
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The match is a case-insensitive substring test and the loop stops at the first
                // hit, so the whole line is kept, label included.
                if (line.toLowerCase().indexOf("hardware") != -1) {
                    cpuInfo[0] = line;
                    break;
                }
            }
            cpuInfo[1] = Build.HARDWARE;
            reader.close();
            result = cpuInfo[0] + "&" + cpuInfo[1];
        }
        catch (Exception ex) {
            result = "";
        }
        return result;
    }


    public static int GetBatteryState() {
        Activity myAct = UnityPlayer.currentActivity;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryStatus = myAct.registerReceiver(null, iFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

        int batteryPct = -1;
        // Integer division truncates: level 57 and scale 100 give 57, level 1 and scale 3 give 33;
        // a level of 0 or missing extras yields -1 rather than 0.
        if(level > 0 && scale > 0) {
            batteryPct = level * 100 / scale;
        }
        return batteryPct;

    }

    public static double GetScreenSize(){
        Point point = new Point();
        Activity myAct = UnityPlayer.currentActivity;
        point.x = myAct.getResources().getDisplayMetrics().widthPixels;
        point.y = myAct.getResources().getDisplayMetrics().heightPixels;
        DisplayMetrics dm = myAct.getResources().getDisplayMetrics();
        // The int pixel count divided by the float dpi gives inches per axis; 1080x1920 at 480 dpi
        // gives 2.25 and 4.0, so the diagonal is sqrt(5.0625 + 16) ≈ 4.59.
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    /**
     * Raw pixel width of the current display metrics, widened to double.
     */
    public static double GetPointX(){
        Activity myAct = UnityPlayer.currentActivity;
        return myAct.getResources().getDisplayMetrics().widthPixels;
    }

    public static double GetPointY(){
        Activity myAct = UnityPlayer.currentActivity;
        return myAct.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Physical pixels per inch along the horizontal axis, as reported by the display metrics.
     */
    public static double GetDpiX(){
        Activity myAct = UnityPlayer.currentActivity;
        DisplayMetrics dm = myAct.getResources().getDisplayMetrics();
        double dpiX = dm.xdpi;
        return dpiX;
    }

    public static double GetDpiY(){
        Activity myAct = UnityPlayer.currentActivity;
        DisplayMetrics dm = myAct.getResources().getDisplayMetrics();
        double dpiY = dm.ydpi;
        return dpiY;
    }

    /**
     * Only copyTextToClipboard assigns this, so until a copy has run, getTextFromClipboard finds
     * it null and returns "null".
     */
    public static ClipboardManager clipboard = null;

    /**
     * An instance method, yet it stores the manager in the static field that every instance reads.
     */
    public void copyTextToClipboard(Context act, String str) throws Exception {

        clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData textCd = ClipData.newPlainText("data", str);
        clipboard.setPrimaryClip(textCd);
    }

    public String getTextFromClipboard() {

        // The literal string "null", not a Java null, is returned when there is no plain-text
        // clip.
        String result = "null";
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData cdText = clipboard.getPrimaryClip();
            // Only the first item of the clip is read.
            ClipData.Item item = cdText.getItemAt(0);
            result = item.getText().toString();
        }

        return result;
    }

    /**
     * Builds "language-country", such as "en-US"; on API 24 and up it takes the first entry of the
     * default LocaleList, and an empty country leaves a trailing dash, as in "en-".
     */
    public static String GetLanguage(){

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        }
        else {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage() + "-" + locale.getCountry();
        return language;
    }

    public static long getAvailMemory() {
        Activity curAct = UnityPlayer.currentActivity;
        // 获取android当前可用内存大小
        ActivityManager activityManager = (ActivityManager) curAct.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Bytes are converted to MiB by integer division: 3,221,225,472 bytes give 3072.
            return memoryInfo.availMem / (1024 * 1024);
        }
        return -1;
    }

    /**
     * Reassigned to the application context on each save call and used later on the UI thread to
     * send the scan broadcast.
     */
    public static Context  context;
    //保存图片到系统相册
    public static void savePicToGallery(final String name){

        Activity curAct = UnityPlayer.currentActivity;
        context = curAct.getApplicationContext();
        final String fileAbsolutePath = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/files/" + name + ".png";

        // the source png must already exist in the app's external files directory
        File f = new File(fileAbsolutePath);
        if(!f.exists()){
            UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg","File not exist.");
            return;
        }

        // The work is queued on the UI thread, so this method returns before the file is written,
        // and Unity learns the result only from the message.
        curAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Bitmap bitmap = BitmapFactory.decodeFile(fileAbsolutePath);
                if(bitmap == null){
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", "File not an image.");
                    return;
                }
                // The name is reused with a .jpg extension, so saving the same name again
                // overwrites the earlier DCIM file.
                String dcimPath = Environment.getExternalStorageDirectory() + "/DCIM/" + name + ".jpg";
                File file = new File(dcimPath);
                FileOutputStream fos = null;
                try{
                    fos=new FileOutputStream(file);
                }catch (FileNotFoundException e){
                    Log.w("cat",e.toString());
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", e.toString());
                    return;
                }
                // The image is re-encoded as JPEG at quality 100, so the saved copy differs in
                // format from the PNG source.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    Log.w("cat", e.toString());
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", e.toString());
                    return;
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w("cat", e.toString());
                    UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", e.toString());
                    return;
                }
                bitmap.recycle();
                //刷新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dcimPath)));

                // An empty message tells the Unity side that the save succeeded; each failure
                // above sends its error text instead.
                UnityPlayer.UnitySendMessage("DataObject", "SavePicToGalleryMsg", "");
            }
        });

    }

}
