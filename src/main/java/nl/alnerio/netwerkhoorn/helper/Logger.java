/*
 * Static helpers that write values to the Android error log. The numeric helpers join their
 * arguments with " - " under the tag ".", and the tagged overloads append the caller's text after
 * the numbers rather than using it as the log tag. The printAll, printError and printArrayList
 * helpers instead build the tag from the calling frame, as file name without ".java" plus method
 * name. Empty text is replaced by "." so no message line is blank.
 */
package nl.alnerio.netwerkhoorn.helper;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class Logger {

    /**
     * Joins in argument order, so printInt(1, 2, 3) logs "1 - 2 - 3"; the separator is skipped
     * after the last value, and no arguments log an empty message.
     */
    public static void printInt(int... array) {
        int arrayLength;
        StringBuilder finalString = new StringBuilder("");
        arrayLength = array.length;
        for (int currentInt = 0; currentInt < arrayLength; currentInt++) {
            finalString.append(String.valueOf(array[currentInt]));
            if (currentInt < arrayLength - 1)
                finalString.append(" - ");
        }
        Log.e(".", finalString.toString());
    }

    /**
     * The tag goes after the numbers, not into the log tag: printInt("w", 4, 5) logs "4 - 5 w"
     * under ".".
     */
    public static void printInt(String tag, int... array) {
        int arrayLength;
        StringBuilder finalString = new StringBuilder("");
        arrayLength = array.length;
        for (int currentInt = 0; currentInt < arrayLength; currentInt++) {
            finalString.append(String.valueOf(array[currentInt]));
            if (currentInt < arrayLength - 1)
                finalString.append(" - ");
        }
        Log.e(".", finalString.toString() + " " + tag);
    }

    /**
     * Same joining as printInt; each float is written with String.valueOf, so 1f shows as "1.0".
     */
    public static void printFloat(float... array) {
        int arrayLength;
        StringBuilder finalString = new StringBuilder("");
        arrayLength = array.length;
        for (int currentInt = 0; currentInt < arrayLength; currentInt++) {
            finalString.append(String.valueOf(array[currentInt]));
            if (currentInt < arrayLength - 1)
                finalString.append(" - ");
        }
        Log.e(".", finalString.toString());
    }

    public static void printFloat(String tag, float... array) {
        int arrayLength;
        StringBuilder finalString = new StringBuilder("");
        arrayLength = array.length;
        for (int currentInt = 0; currentInt < arrayLength; currentInt++) {
            finalString.append(String.valueOf(array[currentInt]));
            if (currentInt < arrayLength - 1)
                finalString.append(" - ");
        }
        Log.e(".", finalString.toString() + " " + tag);
    }

    /**
     * Shares the float joining above; only the method name differs.
     */
    public static void printDouble(float... array) {
        int arrayLength;
        StringBuilder finalString = new StringBuilder("");
        arrayLength = array.length;
        for (int currentInt = 0; currentInt < arrayLength; currentInt++) {
            finalString.append(String.valueOf(array[currentInt]));
            if (currentInt < arrayLength - 1)
                finalString.append(" - ");
        }
        Log.e(".", finalString.toString());
    }

    /**
     * Joins ints exactly as the tagged printInt does.
     */
    public static void printDouble(String tag, int... array) {
        int arrayLength;
        StringBuilder finalString = new StringBuilder("");
        arrayLength = array.length;
        for (int currentInt = 0; currentInt < arrayLength; currentInt++) {
            finalString.append(String.valueOf(array[currentInt]));
            if (currentInt < arrayLength - 1)
                finalString.append(" - ");
        }
        Log.e(".", finalString.toString() + " " + tag);
    }

    /**
     * With an empty title only "true" or "false" is logged; otherwise the title leads, as "loaded
     * is true". A null title throws at length().
     */
    public static void printBoolean(boolean boo, String title) {
        if (title.length() == 0) {
            if (boo) {
                Log.e(".", "true");
            } else {
                Log.e(".", "false");
            }
        } else {
            if (boo) {
                Log.e(".", title + " is true");
            } else {
                Log.e(".", title + " is false");
            }
        }
    }

    public static void print() {
        Log.e(".", ".");
    }

    /**
     * An empty string becomes "." so the line stays visible; null text throws at length().
     */
    public static void print(String text) {
        if (text.length() == 0)
            text = ".";
        Log.e(".", text);
    }

    /**
     * Unlike the tagged number helpers, this one uses its first argument as the real log tag.
     */
    public static void print(String tag, String text) {
        if (text.length() == 0)
            text = ".";
        Log.e(tag, text);
    }

    public static void printAll(String text) {
        if (text.length() == 0)
            text = ".";
        // Frame 3 of the current thread's stack trace is read as the caller, giving a tag such as
        // "SearchActivity - onCreate()"; the frame is read twice, once for the file and once for
        // the method.
        Log.e((Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "") + " - " + Thread.currentThread().getStackTrace()[3].getMethodName() + "()"), text);
    }

    public static void printAll() {
        Log.e((Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "") + " - " + Thread.currentThread().getStackTrace()[3].getMethodName() + "()"), ".");
    }

    /**
     * Both printError overloads log toString(), which gives the class name and message but no
     * stack trace, under the same caller-derived tag as printAll.
     */
    public static void printError(Error e) {
        String text = e.toString();
        Log.e((Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "") + " - " + Thread.currentThread().getStackTrace()[3].getMethodName() + "()"), text);
    }

    public static void printError(Exception e) {
        String text = e.toString();
        Log.e((Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "") + " - " + Thread.currentThread().getStackTrace()[3].getMethodName() + "()"), text);
    }

    /**
     * Logs only the dimensions, never the pixels.
     */
    public static void printBitmapSize(Bitmap bmp) {
        Log.e(".", "width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
    }

    /**
     * The caller's tag is worked out once, then each element gets its own log line; an empty list
     * logs nothing.
     */
    public static void printArrayListInteger(ArrayList<Integer> arrayList) {
        String className = Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
        String functionName = Thread.currentThread().getStackTrace()[3].getMethodName();
        for (int x = 0; x < arrayList.size(); x++) {
            Log.e((className + " - " + functionName + "()"), arrayList.get(x).toString());
        }
    }

    /**
     * Same as the Integer version; each element is logged through toString().
     */
    public static void printArrayListString(ArrayList<String> arrayList) {
        String className = Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
        String functionName = Thread.currentThread().getStackTrace()[3].getMethodName();
        for (int x = 0; x < arrayList.size(); x++) {
            Log.e((className + " - " + functionName + "()"), arrayList.get(x).toString());
        }
    }
}
