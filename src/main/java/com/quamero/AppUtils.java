/*
 * Static helpers shared by the activities and views. They read and write typed values in a private
 * preference file, wrap a context in a chosen locale, style text and snackbars with the locale's
 * typeface, format byte counts, map screen densities to bucket names, build view intents and find
 * a downloads folder for fonts. The "language_code" preference ties these together. wrapWithLocale
 * applies it to contexts, and isKhmerLocale turns it into the font choice made by the view and
 * span classes.
 */
package com.quamero;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;

import com.quamero.fontstore.R;

import java.io.File;
import java.util.Locale;

/**
 * Every preference read and write here goes through the private "quamero_preferences" file, not
 * the default shared preferences.
 */
public final class AppUtils {

    /**
     * Read once when the class loads. wrapWithLocale compares it with API levels to choose between
     * the newer and the deprecated configuration calls.
     */
    public final static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Builds "baseUri?id=packageName" with packageName inserted as given; the flags open each view in a
     * separate task that leaves no history entry.
     */
    public static Intent buildViewIntent(String baseUri, String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", baseUri, packageName)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }

    /**
     * Picks the SharedPreferences getter from typeOfT, not from T, and casts defaultValue to that
     * type, so the two must agree. For example, Integer.class with default 0 returns the stored
     * int, or 0 when the key is absent. A null default on the Boolean, Integer, Long or Float
     * branch throws NullPointerException when it is unboxed, and any other class throws
     * UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, Class<?> typeOfT, T defaultValue) {
        final SharedPreferences preferencesReader = context.getSharedPreferences("quamero_preferences", Context.MODE_PRIVATE);
        T result;
        if (typeOfT.equals(String.class)) {
            result = (T) preferencesReader.getString(key, (String) defaultValue);
        } else if (typeOfT.equals(Boolean.class)) {
            result = (T) Boolean.valueOf(preferencesReader.getBoolean(key, (Boolean) defaultValue));
        } else if (typeOfT.equals(Integer.class)) {
            result = (T) Integer.valueOf(preferencesReader.getInt(key, (Integer) defaultValue));
        } else if (typeOfT.equals(Long.class)) {
            result = (T) Long.valueOf(preferencesReader.getLong(key, (Long) defaultValue));
        } else if (typeOfT.equals(Float.class)) {
            result = (T) Float.valueOf(preferencesReader.getFloat(key, (Float) defaultValue));
        } else {
            throw new UnsupportedOperationException("Not yet implemented.");
        }
        return result;
    }

    /**
     * Only exact density constants match. DENSITY_TV and every unlisted value, including densities
     * between or below the named ones, return "xxxhdpi".
     */
    public static String getDensityBucket(int densityDpi) {
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
            case DisplayMetrics.DENSITY_TV:
                return "xxxhdpi";
            default:
                return "xxxhdpi";
        }
    }

    /**
     * Uses 1000-based units. exp is the floor of the base-1000 logarithm of bytes and selects the
     * prefix at index exp - 1. For example, 1,500,000 gives exp 2, prefix "M" and "1.5 MB". Values
     * below 1000, negatives included, are returned as plain bytes.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1000) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = "" + "kMGTPE".charAt(exp - 1);
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    /**
     * With no slash, lastIndexOf gives -1, so the whole string is returned. A path ending in a
     * slash yields an empty string.
     */
    public static String getFileName(String refPath) {
        return refPath.substring(refPath.lastIndexOf("/") + 1);
    }

    @SuppressWarnings("EmptyMethod")
    public static void noOp() {

    }

    /**
     * LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or replaced. The text gets
     * the locale's typeface through buildStyledText.
     */
    public static void showIndefiniteSnackbar(Context context, View view, String text) {
        final Snackbar snackbar = Snackbar.make(view, AppUtils.buildStyledText(context, text), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * Opens a new editor for each call and lets the operation stage its change. apply() then
     * commits it to memory at once and writes it to disk in the background.
     */
    private static void applyEdit(Context context, EditorOperation<Editor> operation) {
        final SharedPreferences preferencesWriter = context.getSharedPreferences("quamero_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferencesWriter.edit();
        operation.performOperation(editor);
        editor.apply();
    }

    public static void openActivity(Context context, Class toActivity) {
        context.startActivity(new Intent(context, toActivity));
    }

    /**
     * Dispatches on the runtime class of value. A null value matches no branch and throws
     * UnsupportedOperationException, as do unsupported types such as Double. Each branch captures
     * key and value in a lambda that applyEdit runs against its editor.
     */
    public static <T> void setPreference(Context context, final String key, final T value) {
        EditorOperation<Editor> operation;

        if (value instanceof String) {
            operation = (Editor editor) -> editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            operation = (Editor editor) -> editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            operation = (Editor editor) -> editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            operation = (Editor editor) -> editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            operation = (Editor editor) -> editor.putFloat(key, (Float) value);
        } else {
            throw new UnsupportedOperationException("Not yet implemented.");
        }
        applyEdit(context, operation);
    }

    /**
     * Returns false whenever the lookup throws, for example when the package is not installed. It
     * also returns false when the package is installed but disabled.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            e.printStackTrace();
            String.format("Exception: %s", e.toString());
        }
        return false;
    }

    /**
     * Reads language_code with an empty default, so an unset value counts as not Khmer, and the
     * match against "km" ignores case. Button, TextView, both preference classes,
     * CustomTypefaceSpan and BaseActivity all pick their font through this check.
     */
    public static boolean isKhmerLocale(Context context) {
        return AppUtils.getPreference(context, "language_code", String.class, "").equalsIgnoreCase("km");
    }

    public static boolean hasPreference(Context context, String key) {
        final SharedPreferences preferencesReader = context.getSharedPreferences("quamero_preferences", Context.MODE_PRIVATE);
        return preferencesReader.contains(key);
    }

    /**
     * Sets the locale on the resources' configuration. From API 24 a new context is created from
     * that configuration, while older versions update the existing resources in place. The result
     * is wrapped so it can be passed to attachBaseContext.
     */
    public static ContextWrapper wrapWithLocale(Context context, String languageCode) {
        final Locale locale = new Locale(languageCode);
        final Resources res = context.getResources();
        final Configuration config = res.getConfiguration();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            //noinspection deprecation
            config.locale = locale;
        }

        if (sdkVersion >= Build.VERSION_CODES.N) {
            context = context.createConfigurationContext(config);
        } else {
            //noinspection deprecation
            res.updateConfiguration(config, metrics);
        }

        return new ContextWrapper(context);
    }

    public static SpannableString buildTitleSpan(Context context) {
        final SpannableString spannableString = new SpannableString(context.getString(R.string.activity_title_preference));
        spannableString.setSpan(new CustomTypefaceSpan(context), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static void showShortSnackbar(Context context, View view, String text) {
        final Snackbar snackbar = Snackbar.make(view, AppUtils.buildStyledText(context, text), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * mkdirs returns false both when creation fails and when the directory already exists, so
     * isDirectory tells the two apart. Only a failed creation returns an empty string, and the
     * returned path ends with a slash.
     */
    public static String getFontsDirectory() {
        final File filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/fonts/kfs/");
        if (!filePath.mkdirs()) {
            if (!filePath.isDirectory()) {
                return "";
            }
        }

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/fonts/kfs/";
    }

    /**
     * Each call builds a new CustomTypefaceSpan, which loads its typeface from assets again. The
     * span covers the whole text.
     */
    public static SpannableString buildStyledText(Context context, String text) {
        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefaceSpan(context), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Like formatBytes, but spells out small counts. A value of 1 or less, including 0 and
     * negatives, uses "byte", and 2 to 999 use "bytes". From 1000 up the same 1000-based prefix
     * logic applies; for example, 2048 gives exp 1 and "2.0 kB". An int can reach at most the "G"
     * prefix.
     */
    public static String formatByteCount(int byteCount) {
        if (byteCount > 1) {
            if (byteCount < 1000) {
                return String.format(Locale.US, "%d bytes", byteCount);
            }
            int exp = (int) (Math.log(byteCount) / Math.log(1000));
            String pre = "" + String.valueOf("kMGTPE".charAt(exp - 1));
            return String.format(Locale.US, "%.1f %sB", byteCount / Math.pow(1000, (int) (Math.log(byteCount) / Math.log(1000))), pre);
        } else {
            return String.format(Locale.US, "%d byte", byteCount);
        }
    }

    /**
     * Single-method interface, so setPreference can hand each typed put call to applyEdit as a
     * lambda.
     */
    interface EditorOperation<T> {
        void performOperation(T editor);
    }
}
