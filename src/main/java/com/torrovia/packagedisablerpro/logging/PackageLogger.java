/*
 * Static helpers that send a message or a list to android.util.Log at one priority, chosen by the
 * private static level, which is set to DEBUG here. A null message or a null list becomes a fixed
 * placeholder string, and list items are joined with tabs. showToast posts to the main looper, so
 * it can be called from any thread.
 */
package com.torrovia.packagedisablerpro.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class PackageLogger {
    public static enum LogLevel {
        DEBUG,
        VERBOSE,
        INFO,
        WARN,
        ERROR,
        WHAT_A_TERRIBLE_FAILURE;

    }

    /**
     * level only picks which Log method is called; no message is filtered out because of it.
     */
    private static LogLevel level = LogLevel.DEBUG;
    /**
     * The tag parameters of log and logList hide this field, so the field is not used by either.
     */
    private static String tag = "TAG";

    /**
     * Each item is followed by a tab: [1, null] gives "1", a tab, the placeholder, and a trailing
     * tab.
     */
    private static String joinList(List<?> objects){
        if(objects == null){
            return "gaali ah iruku";
        }
        String result = "";

        for (Object o : objects) {
            result += stringify(o) + "\t";
        }

        return result;
    }

    public static void showToast(final Context context, final Object message){
        // Toasts must be made on the main thread, so the call is posted to a Handler on the main
        // looper.
        Handler uiHandler = new Handler(Looper.getMainLooper());

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringify(message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void log(String tag, Object message){

        // The chain covers all six LogLevel values, so exactly one Log call is made.
        if(level == PackageLogger.LogLevel.DEBUG){
            Log.d(tag, stringify(message));
        }else if(level == PackageLogger.LogLevel.VERBOSE){
            Log.v(tag, stringify(message));
        }else if(level == PackageLogger.LogLevel.INFO){
            Log.i(tag, stringify(message));
        }else if(level == PackageLogger.LogLevel.WARN){
            Log.w(tag, stringify(message));
        }else if(level == PackageLogger.LogLevel.ERROR){
            Log.e(tag, stringify(message));
        }else if(level == PackageLogger.LogLevel.WHAT_A_TERRIBLE_FAILURE){
            Log.wtf(tag, stringify(message));
        }
    }
    public static void logList(String tag, List<?> objects){
        if(level == PackageLogger.LogLevel.DEBUG){
            Log.d(tag, joinList(objects));
        }else if(level == PackageLogger.LogLevel.VERBOSE){
            Log.v(tag, joinList(objects));
        }else if(level == PackageLogger.LogLevel.INFO){
            Log.i(tag, joinList(objects));
        }else if(level == PackageLogger.LogLevel.WARN){
            Log.w(tag, joinList(objects));
        }else if(level == PackageLogger.LogLevel.ERROR){
            Log.e(tag, joinList(objects));
        }else if(level == PackageLogger.LogLevel.WHAT_A_TERRIBLE_FAILURE){
            Log.wtf(tag, joinList(objects));
        }
    }

    /**
     * null becomes the same placeholder that joinList returns for a null list.
     */
    private static String stringify(Object object){
        return object != null? object.toString():"gaali ah iruku";
    }

}
