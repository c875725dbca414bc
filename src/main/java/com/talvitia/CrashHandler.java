package com.talvitia;

import android.content.Context;

/**
 * Reports an uncaught exception through TalviTiaClient, then hands it on to the handler that was
 * there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void init(Context context)
    {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        TalviTiaClient.getInstance().reportCrash(t, ex);
        if (mDefaultHandler != null)
        {
            mDefaultHandler.uncaughtException(t, ex);
        }
    }
}
