/*
 * Writes one object to the app's private file storage with Java serialization and reads it back,
 * with the object type fixed by each subclass. Both directions log and swallow failures: load
 * returns null, and save returns normally.
 */
package com.lee.news.io;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileMarshaller<E> {

    protected Context context;

    public FileMarshaller(Context context) {
        this.context = context;
    }

    /**
     * The cast to E is unchecked, so a file holding a different type is not caught here and fails
     * later, where the caller uses the result.
     */
    public E load(String fileName) {
        Log.i("android-news", "Loading serializable from " + fileName);
        E result = null;
        ObjectInput input = null;
        FileInputStream fileInputStream;
        try {
            // A missing file returns null at once, with nothing opened that needs closing.
            fileInputStream = this.context.openFileInput(fileName);
        } catch (FileNotFoundException ex) {
            Log.w("android-news", "File not found loading serializable from " + fileName);
            return null;
        }

        try {
            InputStream buffer = new BufferedInputStream(fileInputStream);
            input = new ObjectInputStream(buffer);
            result = (E) input.readObject();
        } catch (Exception ex) {
            Log.e("android-news", "Exception loading serializable from " + fileName, ex);
        } finally {
            try {
                // Closing the ObjectInputStream also closes the buffer and file beneath it; the
                // raw file stream is closed directly only when the object stream was never built.
                if (input != null) {
                    input.close();
                } else {
                    fileInputStream.close();
                }
            } catch (IOException exIO) {
                Log.w("android-news", "Exception closing file " + fileName, exIO);
            }
        }

        return result;
    }

    public void save(E thing, String fileName) {
        Log.i("android-news", "Saving serializable to " + fileName);
        FileOutputStream fileOutputStream = null;
        ObjectOutput output = null;
        try {
            // MODE_PRIVATE replaces any existing file with this name, so its old contents are gone
            // even if writeObject then fails.
            fileOutputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStream buffer = new BufferedOutputStream(fileOutputStream);
            output = new ObjectOutputStream(buffer);
            // thing and everything it references must be Serializable, or writeObject throws and
            // the error is only logged.
            output.writeObject(thing);
        } catch (Exception ex) {
            Log.e("android-news", "Exception saving serializable to " + fileName, ex);
        } finally {
            try {
                if (output != null) {
                    // Closing the object stream flushes the buffered bytes to the file; without it
                    // the file could be left incomplete.
                    output.close();
                } else {
                    fileOutputStream.close();
                }
            } catch (Exception exIO) {
                Log.w("android-news", "Exception closing file " + fileName, exIO);
            }
        }
    }


}
