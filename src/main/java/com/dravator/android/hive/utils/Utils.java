/*
 * Static helpers shared across an Android app: they compare the installed version name with server
 * version rules, build relative-time and abbreviated-count labels, save and restore login data in
 * private shared preferences, and show one loading dialog kept in a static field so hideDialog can
 * dismiss what showDialog opened. The image helpers form one pipeline. A bitmap is compressed to a
 * temp file, and non-PNG images are then downsampled and recompressed in place by resizeImage.
 * saveEXIF copies selected metadata back, and the file's bytes are read. downloadFile decodes
 * Base64 content into a folder on external storage and posts a notification that opens the file.
 */
package com.dravator.android.hive.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.webkit.MimeTypeMap;

import com.dravator.android.hive.CustomApplication;
import com.dravator.android.hive.R;
import com.dravator.android.hive.model.FileData;
import com.dravator.android.hive.model.OAuth;
import com.dravator.android.hive.model.Version;
import com.dravator.android.hive.model.VersionRequired;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Utils {

    private static final String TAG = Utils.class.getName();

    /**
     * Pool of 14 default avatar drawables. getDefaultProfileImg picks one by the user ID modulo
     * the array length, so adding or reordering entries changes which image existing users get.
     */
    private static int[] profileImgs = new int[]{
            R.drawable.prof1,
            R.drawable.prof2,
            R.drawable.prof3,
            R.drawable.prof4,
            R.drawable.prof5,
            R.drawable.prof6,
            R.drawable.prof7,
            R.drawable.prof8,
            R.drawable.prof9,
            R.drawable.prof10,
            R.drawable.prof11,
            R.drawable.prof12,
            R.drawable.prof13,
            R.drawable.prof14
    };

    /**
     * One dialog for the whole process, so at most one loading dialog is tracked at a time. It
     * keeps the Context it was built with until showDialog replaces it.
     */
    private static Dialog progressDialog;

    /**
     * Rules are checked in a fixed order and the first match wins: blacklist, then minimum
     * required, then recommended list. A version that is both blacklisted and recommended
     * therefore gets MANDATORY. Any failure, including an unknown package name, is logged and
     * leaves NONE.
     */
    public static VersionRequired.AppUpdate checkUpdateVersion(Context context, VersionRequired versionRequired) {
        VersionRequired.AppUpdate appUpdate = VersionRequired.AppUpdate.NONE;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Wrapping the installed version name in a Version lets the lists' indexOf and
            // compareTo match it against server entries.
            Version versionInstalled = new Version();
            versionInstalled.setVersionNumber(pInfo.versionName);

            int index;
            // The URL attached to the result comes from the matching blacklist entry, found by a
            // second indexOf on the same list.
            if (versionRequired.getBlacklisted() != null && versionRequired.getBlacklisted().indexOf(versionInstalled) > -1) {
                index = versionRequired.getBlacklisted().indexOf(versionInstalled);
                Log.i(TAG, "version installed is blocked, need to update");
                appUpdate = VersionRequired.AppUpdate.MANDATORY;
                appUpdate.setURL(versionRequired.getBlacklisted().get(index).getUrl());
            } else if (versionRequired.getRequired() != null && versionRequired.getRequired().compareTo(versionInstalled) > 0) {
                Log.i(TAG, "version installed is minor than min, need to update");
                appUpdate = VersionRequired.AppUpdate.MANDATORY;
                appUpdate.setURL(versionRequired.getRequired().getUrl());
            } else if (versionRequired.getRecommended() != null && versionRequired.getRecommended().indexOf(versionInstalled) > -1) {
                index = versionRequired.getRecommended().indexOf(versionInstalled);
                Log.i(TAG, "version installed should update, optional update");
                appUpdate = VersionRequired.AppUpdate.OPTIONAL;
                appUpdate.setURL(versionRequired.getRecommended().get(index).getUrl());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error getting version name", e);
        } catch (Exception e) {
            Log.e(TAG, "error checking version", e);
        }

        return appUpdate;
    }

    /**
     * Asks Google Play services for the advertising ID. When services are missing, repairable or
     * fail with an I/O error, the exception is printed and adInfo stays null.
     */
    public static String getGoogleAID(Context context) {

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            e.printStackTrace();
        }

        String id = null;
        try {
            // With assertions disabled, as is the Java default, a null adInfo reaches getId. The
            // NullPointerException is caught there, so the method returns null instead of
            // throwing.
            assert adInfo != null;
            id = adInfo.getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return id;
    }

    public static int getDefaultProfileImg(String userID) {
        // userID must be a decimal integer string, or parseInt throws NumberFormatException, and
        // it must be non-negative for the remainder to be a valid index. For example "31" gives 31
        // % 14 = 3, which selects prof4.
        int number = Integer.parseInt(userID) % profileImgs.length;
        Log.d("TAG UTILS", String.valueOf(number));
        return profileImgs[number];
    }

    /**
     * Reads in 1 KB chunks until end of stream and returns all bytes; an empty stream gives an
     * empty array. The stream is not closed here, so the caller keeps ownership of it.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how many bytes were read to write them to the byteBuffer
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Writes the decoded payload into a fixed folder under external storage, replacing any file
     * with the same name. It then posts a notification whose tap opens the file in a viewer chosen
     * by MIME type.
     */
    public static void downloadFile(Context context, FileData fileData) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/beBee");
        myDir.mkdirs();
        File file = new File (myDir, fileData.name);
        // Canonical paths resolve names such as "../x", so a name that would escape the folder
        // returns here before anything is deleted or written.
        if (!isInsideDirectory(myDir, file)) {
            Log.w(TAG, "file name resolves outside of download folder");
            return;
        }
        // Deleting and recreating gives the stream a fresh file. A failed createNewFile is only
        // printed, and opening the stream below decides whether the write goes ahead.
        if (file.exists())
            file.delete ();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Malformed Base64 throws IllegalArgumentException here, outside any try, so it reaches
        // the caller after the empty file was already created.
        byte[] fileAsBytes = Base64.decode(fileData.base64, Base64.DEFAULT);
        // A file that cannot be written ends the method with no notification.
        try (FileOutputStream osf=new FileOutputStream(file)) {
            osf.write(fileAsBytes);
            osf.flush();
            osf.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The extension is taken from the text after the last dot of the name. A name without a
        // dot gives "", so no MIME type is found and the fallback below applies.
        String extension = getFileExtension(fileData.name);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        // An unknown extension still yields a type string, so the view intent always carries one.
        if (type == null)
            type = "*/*";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification n  = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.buzz_imagePicker_downloadCompleted))
                .setContentText(fileData.name).setSmallIcon(R.drawable.ic_stat_beew)
                .setContentIntent(pIntent).build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so each completed download replaces the previous download
        // notification instead of adding another.
        notificationManager.notify(0, n);
    }

    /**
     * Encodes the bitmap through a fixed-name temp file in app-private storage and returns the
     * file's bytes. Non-PNG images are written as JPEG at quality 100 and then downsampled by
     * resizeImage, while PNG is written as is. Every exception is only logged, so failure returns
     * null.
     */
    public static byte[] processBitmapToBytes(Context context, Bitmap bitmap, String extension) throws IOException {
        byte[] stream = null;
        String fileName = "temp314.".concat(extension);
        String tempFilePath = context.getFilesDir().getPath().concat("/".concat(fileName));
        File tempFile = new File(tempFilePath);
        try (OutputStream os = new FileOutputStream(tempFile)) {
            // Any extension other than "png" is treated as JPEG, whatever its text, for example
            // "gif" or "webp".
            if (!extension.equalsIgnoreCase("png")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                // FileOutputStream does no buffering of its own, so the bytes compress wrote are
                // already in the file when resizeImage decodes and rewrites it, even though os is
                // still open.
                resizeImage(tempFilePath, extension);
            } else
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            // Reading back after the resize makes the bytes reflect the downsampled image.
            // context.deleteFile resolves the bare name against the same getFilesDir directory
            // used to build the path.
            stream = convertToByteArray(tempFilePath);
            context.deleteFile(fileName);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.d("Utils processBitmapToBy", "Error found: " + e.getMessage());
        }
        return stream;
    }

    /**
     * Same encoding as processBitmapToBytes, but at a path the caller chooses, and it returns the
     * File instead of bytes. On failure the File is still returned, possibly empty or missing, so
     * callers should check it before use.
     */
    public static File processBitmapToFile(Bitmap bitmap, String tempFilePath, String extension) {
        File tempFile = new File(tempFilePath);
        try (OutputStream os = new FileOutputStream(tempFile)) {
            if (!extension.equalsIgnoreCase("png")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                resizeImage(tempFilePath, extension);
            } else
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.d("Utils processBitmapToFi", "Error found: " + e.getMessage());
        }
        return tempFile;
    }

    /**
     * Queries the content resolver for DISPLAY_NAME and returns the text after its last dot. It
     * defaults to "jpg" when the query returns null, the name has no usable dot, or any step
     * throws, for example on an empty cursor.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = "jpg";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex;
            if (cursor != null) {
                nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                String name = cursor.getString(nameIndex);
                // The lookahead splits only at a dot followed by dot-free text up to the end.
                // "photo.v2.png" gives ["photo.v2", "png"], while "photo" or "photo." give one
                // element and keep the default.
                String[] temp = name.split("\\.(?=[^\\.]+$)");
                if (temp.length == 2)
                    extension = temp[1];
            }
        } catch (Exception ex) {
            Log.d("Utils getFileExtension", "Error found: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return extension;
    }

    /**
     * Uses the application context from CustomApplication, so callers need no Context. Returns
     * true only when an active network exists and reports connected; any exception yields false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) CustomApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "isNetworkAvailable() ".concat(e.getMessage()));
        }
        return false;
    }

    /**
     * Buckets the gap between now and pastDate: under 2 minutes gives "Now", then minutes, hours,
     * days up to 7, and beyond that a medium-style date. TimeUnit truncates, so 119 minutes gives
     * 1 hour and "1h" in the default map. A future date gives negative minutes and so "Now".
     */
    public static String getElapsedTimeFormatted(Date pastDate) {
        Date currentDate = Calendar.getInstance().getTime();
        long elapsedTimeMs = currentDate.getTime() - pastDate.getTime();
        long elapsedTimeMin = TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMs);
        long elapsedTimeHours = TimeUnit.MILLISECONDS.toHours(elapsedTimeMs);
        long elapsedTimeDays = TimeUnit.MILLISECONDS.toDays(elapsedTimeMs);

        String result;
        // Suffixes are chosen by the default locale's ISO3 country code, not its language. A
        // French-language locale for Canada yields "CAN" and falls to the default suffixes.
        String locale = Locale.getDefault().getISO3Country();
        Map<String, String> timeMap = getTimeAbbreviationMaps(locale);
        if (elapsedTimeMin < 2) {
            result = "Now";
        } else if (elapsedTimeMin >= 2 && elapsedTimeMin < 60) {
            result = String.valueOf(elapsedTimeMin).concat(timeMap.get("M"));
        } else if (elapsedTimeHours >= 1 && elapsedTimeHours < 24) {
            result = String.valueOf(elapsedTimeHours).concat(timeMap.get("H"));
        } else if (elapsedTimeDays >= 1 && elapsedTimeDays < 8) {
            // The Italian map has no "D" key and uses singular "Ds" and plural "Dp" instead. Three
            // days there gives "3gg", while the other maps use "D" for every count.
            if (timeMap.containsKey("D"))
                result = String.valueOf(elapsedTimeDays).concat(timeMap.get("D"));
            else {
                if (elapsedTimeDays == 1)
                    result = String.valueOf(elapsedTimeDays).concat(timeMap.get("Ds"));
                else
                    result = String.valueOf(elapsedTimeDays).concat(timeMap.get("Dp"));
            }
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            result = df.format(pastDate);
        }

        return result;
    }

    /**
     * Builds a new map on each call. Keys "M" and "H" exist in every case, and days use "D"
     * everywhere except Italian, which uses "Ds"/"Dp". Suffixes carry no leading space, so 5
     * minutes gives "5min".
     */
    private static Map<String, String> getTimeAbbreviationMaps(String locale) {
        Map<String, String> timeMap;
        switch (locale) {
            case "ITA":
                timeMap = new HashMap<>();
                timeMap.put("M", "min.");
                timeMap.put("H", "h.");
                timeMap.put("Ds", "g");
                timeMap.put("Dp", "gg");
                break;
            case "FRA":
                timeMap = new HashMap<>();
                timeMap.put("M", "min");
                timeMap.put("H", "h");
                timeMap.put("D", "j");
                break;
            case "DEU":
                timeMap = new HashMap<>();
                timeMap.put("M", "Min.");
                timeMap.put("H", "Std.");
                timeMap.put("D", "Tg.");
                break;
            case "RUS":
                timeMap = new HashMap<>();
                timeMap.put("M", "мин.");
                timeMap.put("H", "ч.");
                timeMap.put("D", "дн.");
                break;
            default:
                timeMap = new HashMap<>();
                timeMap.put("M", "min");
                timeMap.put("H", "h");
                timeMap.put("D", "d");
        }

        return timeMap;
    }

    public static int dpToPixels(Context context, float dp) {
        // Scales by the resources' display density and rounds to the nearest pixel. For example
        // 16dp at density 2.0 gives 32, and 10.5dp at 1.5 gives 15.75, rounded to 16.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Float convertDpToPixels(DisplayMetrics displayMetrics, float dp) {
        // Unrounded, boxed variant that takes the metrics directly, so no Context is needed.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @NonNull
    public static String normalizeString(String entry) {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then strips. Lowercasing uses the default locale, so "Éclair" becomes "eclair", which
        // allows accent-insensitive comparison.
        return Normalizer.normalize(entry, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
    }

    /**
     * Thousands, millions and billions keep one decimal: 1500 gives "1.5K". Hundreds are divided
     * on int, so 250 gives "+200". Negative values fall into the first branch and return "~10".
     */
    public static String formatValue(int n) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        // NumberFormat rounds half-even with locale separators. 1250 gives 1.25, shown as "1.2K",
        // while 1234567 gives "1.2M", or "1,2M" in a locale using a decimal comma.
        numberFormat.setMaximumFractionDigits(1); //Limit to 1 decimal place
        String result;
        if (n < 10) {
            // Every value from 0 to 9 shares the label "~10", and 10 to 99 share "~100".
            result = "~10";
        } else if (n >= 10 && n < 100) {
            result = "~100";
        } else if (n >= 100 && n < 1000) {
            result = "+".concat(String.valueOf(Math.round(n / 100) * 100));
        } else if (n >= 1000 && n < 1000000) {
            result = numberFormat.format(n / 1000d).concat("K");
        } else if (n >= 1000000 && n < 1000000000) {
            result = numberFormat.format(n / 1000000d).concat("M");
        } else if (n >= 1000000000) {
            result = numberFormat.format(n / 1000000000d).concat("B");
        } else {
            result = String.valueOf(n);
        }
        return result;
    }

    /**
     * Stores token, email and user ID under fixed keys in a private preferences file, and does
     * nothing for a null auth, which leaves earlier values in place. apply writes to disk in the
     * background, but reads in the same process see the new values at once.
     */
    public static void saveAuthPreference(Context context, OAuth auth) {
        if (auth != null) {
            SharedPreferences pref = context.getSharedPreferences("AUTH_PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("access_token", auth.getAccessToken());
            editor.putString("email", auth.getEmail());
            editor.putString("user_id", auth.getUserID());
            editor.apply();
        }
    }

    /**
     * Returns null unless both token and email are stored. The user ID is optional and may be null
     * in the returned object. Keys and file name must stay in step with saveAuthPreference.
     */
    public static OAuth retrieveAuthPreference(Context context) {
        OAuth auth = null;
        SharedPreferences pref = context.getSharedPreferences("AUTH_PREFERENCE", Context.MODE_PRIVATE);
        String token = pref.getString("access_token", null);
        String email = pref.getString("email", null);
        String userID = pref.getString("user_id", null);

        if (email != null && token != null) {
            auth = new OAuth();
            auth.setEmail(email);
            auth.setAccessToken(token);
            auth.setUserID(userID);
        }
        return auth;
    }

    /**
     * Removes the three auth keys and commits. It then calls clear on the same editor and commits
     * again, which empties every key in "AUTH_PREFERENCE", not just these three.
     */
    public static void clearingAuthPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AUTH_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("access_token");
        editor.remove("user_id");
        editor.remove("email");
        editor.apply();
        editor.clear();
        editor.apply();
    }

    /**
     * Dismisses any visible dialog, builds a fresh one on the given Context and shows it. Every
     * exception is swallowed, so a Context that cannot host a window just shows nothing.
     */
    public static void showDialog(Context context) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                Utils.hideDialog();
            }

            // Dropping the old reference means a dialog that exists but is not showing is never
            // reused; each call builds a new one.
            progressDialog = null;

            setProgressDialog(context);

            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Only dismisses; the field keeps the dismissed dialog. It is cleared only when dismiss
     * throws, so later calls skip that dialog.
     */
    public static void hideDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    private static void setProgressDialog(Context context) {

        progressDialog = new Dialog(context);

        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_loading);

        // A transparent window background leaves only the layout's own content visible around the
        // loading view.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Allocates an array of the file's reported length and fills it with one read call. A missing
     * file is logged and yields null, and a later read error returns the array as filled so far.
     */
    private static byte[] convertToByteArray(String file) {
        File f = new File(file);
        byte[] byteFile = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);
            byteFile = new byte[(int) f.length()];
            fin.read(byteFile);
        } catch (FileNotFoundException fnfe) {
            Log.d("Warning", "File not found" + fnfe);
        } catch (IOException ioe) {
            Log.d("Warning", "Exception while reading file " + ioe);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException ioe) {
                Log.d("Warning", "Error while closing stream: " + ioe);
            }
        }
        return byteFile;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
     * a sibling such as "/root/dl2/x" from passing as inside "/root/dl". An IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same last-dot split as the Uri overload, but defaults to "". For example "report.final.pdf"
     * gives "pdf" and "README" gives "".
     */
    private static String getFileExtension(String filePath) {
        String extension = "";
        try {
            String temp[] = filePath.split("\\.(?=[^\\.]+$)");
            if (temp.length == 2)
                extension = temp[1];
        } catch (Exception ex) {
            Log.d("Utils getFileExtension", "Error found: " + ex.getMessage());
        }
        return extension;
    }

    /**
     * options must come from a bounds-only decode. The sample size doubles, staying a power of
     * two, while either halved dimension divided by it is still at or above its bound. Unknown
     * sizes such as -1 skip the loop and return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Example: 4000x3000 with bounds 1024 wide and 2048 high gives halves 2000 and 1500.
            // At size 1, 2000 >= 1024, so it becomes 2. Then 1000 < 1024 and 750 < 2048, so it
            // returns 2, decoding about 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight
                    || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Downsamples the image file in place and keeps its metadata. Original EXIF is captured first,
     * then bounds are read, and a sample size is picked: 1024 wide by 2048 high for JPEG, 2048
     * square for PNG. The subsampled image is decoded and rewritten, and saveEXIF then restores
     * metadata with the new size.
     */
    private static void resizeImage(String selectedImagePath, String extension) {
        ExifInterface oldExif = null;
        try {
            // A read failure is ignored and leaves oldExif null, in which case saveEXIF does
            // nothing.
            oldExif = new ExifInterface(selectedImagePath);
        } catch (Exception ioEx) {
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the full decode.
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap;
        if (!extension.equalsIgnoreCase("png")) {
            BitmapFactory.decodeFile(selectedImagePath, options);
            options.inSampleSize = calculateInSampleSize(options, 1024, 2048);
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
            // Opening the stream truncates the source file, which is only safe because the scaled
            // bitmap is already fully decoded in memory.
            try (OutputStream out = new FileOutputStream(selectedImagePath)) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception ex) {
                Log.d("Utils resizeImage", "Error found: " + ex.getMessage());
            }
        } else {
            BitmapFactory.decodeFile(selectedImagePath, options);
            options.inSampleSize = calculateInSampleSize(options, 2048, 2048);
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
            try (OutputStream out = new FileOutputStream(selectedImagePath)) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception ex) {
                Log.d("Utils getFileExtension", "Error found: " + ex.getMessage());
            }
        }
        // Re-encoding drops the original metadata, so it is written back here with the scaled
        // bitmap's size. recycle then frees the pixel memory, so the bitmap must not be used
        // afterwards.
        saveEXIF(oldExif, selectedImagePath, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        scaledBitmap.recycle();
    }

    /**
     * Copies a fixed set of camera, date and GPS tags when they are present. Orientation is copied
     * so viewers still rotate the image, since its pixels were never rotated.
     */
    private static void saveEXIF(ExifInterface oldExif, String tempImagePath, int width, int height) {
        if (oldExif != null) {
            try {
                ExifInterface newExif = new ExifInterface(tempImagePath);
                if (oldExif.getAttribute(ExifInterface.TAG_F_NUMBER) != null)
                    newExif.setAttribute(ExifInterface.TAG_F_NUMBER, oldExif.getAttribute(ExifInterface.TAG_F_NUMBER));
                if (oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null)
                    newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
                if (oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null)
                    newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
                if (oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null)
                    newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) + "");
                if (oldExif.getAttribute(ExifInterface.TAG_DATETIME) != null)
                    newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface.TAG_DATETIME));
                if (oldExif.getAttribute(ExifInterface.TAG_FLASH) != null)
                    newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface.TAG_FLASH));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                // Dimensions are always taken from the scaled bitmap, not copied, so the tags
                // match the file's real size.
                newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
                newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
                if (oldExif.getAttribute(ExifInterface.TAG_MAKE) != null)
                    newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute(ExifInterface.TAG_MAKE));
                if (oldExif.getAttribute(ExifInterface.TAG_MODEL) != null)
                    newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute(ExifInterface.TAG_MODEL));
                if (oldExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null)
                    newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
                if (oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null)
                    newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
                // saveAttributes rewrites the file with the new tags. An IOException is only
                // printed, leaving the image without its metadata.
                newExif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
