package com.brileto.colorphonecallscreen.jcamera.util;

import java.io.File;

public class MediaPathUtil {
    public static boolean isPathValid(String filePath) {
        try {
            if (filePath == null) return false;

            if (filePath.contains("android.resource://")){
                return true;
            }

            File file = new File(filePath);
            if (file.exists()) return true;

        } catch (Exception e) {

        }

        return false;
    }
}
