/*
 * Reads and writes strings as UTF-8 and objects through Java serialization, logging each failure
 * through Logger instead of throwing. The one exception is load, which throws unchecked when it
 * can't build a fresh instance.
 */
package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

// Files in the app's private files folder: plain text values and serialized objects.
public class DataStorage {
    private static final String TAG = DataStorage.class.getSimpleName();

    /**
     * Reads the whole file through a 4 KB buffer; returns null when it can't be opened or read.
     */
    public static String readFromFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
            in.close();
            // Decoding only after every byte is read keeps a multi-byte character that spans two
            // buffer reads intact.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Logger.log(TAG, "Can't read " + file, e);
            return null;
        }
    }

    public static void writeToFile(Context context, String fileName, String value) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Logger.log(TAG, "Can't write " + fileName, e);
        }
    }

    // The object saved under the name, or a new instance of the class when there is none
    public static Object load(Context context, Class<?> cls, String name) {
        // A missing file goes straight to the fresh instance without logging anything.
        if (context.getFileStreamPath(name).exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
                Object value = in.readObject();
                in.close();
                // An object of another class, like a failed read, falls through to a new instance;
                // the stored file is left as it is.
                if (cls.isInstance(value))
                    return value;
            } catch (Exception e) {
                Logger.log(TAG, "Can't load " + name, e);
            }
        }
        try {
            // Needs an accessible no-argument constructor; when reflection fails the error is
            // rethrown unchecked.
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void save(Context context, Object value, String name) {
        try {
            // A failed save is only logged, so the caller can't tell it from a success.
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            Logger.log(TAG, "Can't save " + name, e);
        }
    }
}
