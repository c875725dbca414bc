package com.talvitia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil
{
    /**
     * @return the decoded bitmap, or null when the file does not decode
     */
    public static Bitmap getBitmapFromFile(String fileName)
    {
        return getBitmapFromFile(fileName, null);
    }

    public static Bitmap getBitmapFromFile(String fileName, BitmapFactory.Options options)
    {
        return BitmapFactory.decodeFile(fileName, options);
    }
}
