package com.valtaren.littledoctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for photos taken with the camera.
 */
public class PhotoUtil {
    private static int counter = 0;

    /**
     * A new file name such as "IMG_20240510_080500_3.jpg": the time plus a running number, so two
     * calls in the same second still differ.
     */
    public static synchronized String getRandomFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        counter++;
        return "IMG_" + time + "_" + counter + ".jpg";
    }
}
