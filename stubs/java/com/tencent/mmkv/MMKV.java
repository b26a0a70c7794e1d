// Stand-in for MMKV (com.tencent.mmkv.MMKV): one key space kept in a properties file under the root dir.
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultMMKV;
    private final Properties values = new Properties();
    private final File file;

    private MMKV(File file) {
        this.file = file;
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String o(String dir) {
        new File(dir).mkdirs();
        rootDir = dir;
        return dir;
    }

    public static synchronized MMKV i() {
        if (defaultMMKV == null) {
            // Before o has set a root dir, this store lives only in memory, whereas MMKV refuses
            // to give an instance before it is initialized.
            defaultMMKV = new MMKV(rootDir == null ? null : new File(rootDir, "mmkv.default"));
        }
        return defaultMMKV;
    }

    public boolean c(String key, boolean defaultValue) {
        return Boolean.parseBoolean(values.getProperty(key, String.valueOf(defaultValue)));
    }

    public long e(String key, long defaultValue) {
        return Long.parseLong(values.getProperty(key, String.valueOf(defaultValue)));
    }

    public String f(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return Integer.parseInt(values.getProperty(key, String.valueOf(defaultValue)));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return c(key, defaultValue);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return c(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return e(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return f(key, defaultValue);
    }

    public boolean k(String key, long value) {
        return put(key, value);
    }

    public boolean l(String key, String value) {
        return put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void writeBoolean(String key, boolean value) {
        put(key, value);
    }

    public void writeLong(String key, long value) {
        put(key, value);
    }

    public void writeInt(String key, int value) {
        put(key, value);
    }

    public void writeString(String key, String value) {
        put(key, value);
    }

    public void remove(String key) {
        put(key, null);
    }

    /**
     * Each write rewrites the whole properties file, whereas MMKV appends to a memory-mapped file.
     */
    private synchronized boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, String.valueOf(value));
        }
        if (file != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
