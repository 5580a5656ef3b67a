/*
 * Formats the current moment with a caller-supplied SimpleDateFormat pattern.
 */
package com.dravevia.nosmoking;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility
{

    public static String getCurrentTime(String format)
    {
        return new SimpleDateFormat(format).format(new Date());
    }
}
