/*
 * Loads the system build.prop file from the device's root directory into a Properties table and
 * answers lookups by key, giving a default when the key is absent.
 */
package com.zalveren.miaolive.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 设备属性
 */
public class BuildProperties {

    private final Properties props;

    private BuildProperties() throws IOException {
        props = new Properties();
        // Opening fails with IOException, which reaches the caller of getInstance; the finally
        // block closes the stream even when load throws.
        FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            props.load(fis);
        } finally {
            fis.close();
        }
    }

    public String getProp(String name, String defaultValue) {

        return props.getProperty(name, defaultValue);

    }


    /**
     * Each call rereads the file into a new object; nothing is cached.
     */
    public static BuildProperties getInstance() throws IOException {

        return new BuildProperties();
    }

}
