/*
 * Static helpers: an MD5 checksum of a file, Android logging under a "TRuntime." tag prefix,
 * mapping of primitive classes to their wrapper classes, drawable tinting, and appending
 * timestamped lines to a logfile.txt. md5 reports each of its failures through writeLogFile in the
 * hashed file's parent folder, and writeLogFile catches its own IOExceptions and only reports them
 * to the Android log.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.fragment.app.PathJoiner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import graphics.DrawableTint;
import reflect.TypeRef;
import runtime.ClassRef;

public abstract class Utils
{

    /**
     * Returns the zero-padded hex MD5 of the file, "" if reading fails, or null on other errors.
     */
    public static String md5(final String myPath)
    {
        String digest = null;
        File myFile = new File(myPath);

        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            Utils.writeLogFile(myFile.getParent(), "md5checker", Arrays.toString(e.getStackTrace()));
            return null;
        }

        InputStream is;
        try
        {
            is = new FileInputStream(myPath);
        }
        catch (FileNotFoundException e)
        {
            Utils.writeLogFile(myFile.getParent(), "md5checker", Arrays.toString(e.getStackTrace()));
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try
        {
            // Reads in 8 KB chunks until read returns -1 at end of file, feeding the digest only
            // the bytes actually read.
            while ((read = is.read(buffer)) > 0)
            {
                md.update(buffer, 0, read);
            }
            byte[] md5sum = md.digest();
            // Signum 1 treats the 16 digest bytes as a positive number; toString(16) drops leading
            // zeros, so the %32s format plus space-to-zero replacement restores them, e.g. a
            // digest starting with byte 0x0a prints as 31 digits "a..." and is padded back to
            // "0a...".
            BigInteger bigInt = new BigInteger(1, md5sum);
            digest = bigInt.toString(16);
            digest = String.format("%32s", digest).replace(' ', '0');
        } catch (IOException e)
        {
            Utils.writeLogFile(myFile.getParent(), "md5checker", Arrays.toString(e.getStackTrace()));
            // A read failure still reaches the finally block, and if closing the stream then
            // fails, that return of null replaces this empty string.
            digest = "";
        } finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Utils.writeLogFile(myFile.getParent(), "md5checker", Arrays.toString(e.getStackTrace()));
                return null;
            }
        }
        return digest;
    }

    public static void logDebug(Object message, String logtag, String literal)
    {
        // Every tag gets the TRuntime. prefix; literal is the format string and message its single
        // argument, and formatting happens only when DEBUG is enabled for the tag, so disabled
        // logging skips String.format.
        logtag = "TRuntime.".concat(logtag);
        if (Log.isLoggable(logtag, Log.DEBUG))
        {
            String toWrite = String.format(literal, new Object[] { message});

            Log.d(logtag, toWrite);
        }
    }

    public static void logError(String logtag, String literal, Exception e)
    {
        logtag = "TRuntime.".concat(logtag);
        if (Log.isLoggable(logtag, Log.ERROR))
        {
            Log.e(logtag, literal, e);
        }
    }

    /**
     * Returns the boxed class for a primitive class, otherwise the class itself.
     */
    public static final Class toWrapperClass(TypeRef thisss)
    {
        // Assumes every TypeRef passed here is a ClassRef; the cast throws otherwise.
        ClassRef classRef = (ClassRef) thisss;
        Class<?> wrapper = classRef.getJClass();
        if (!wrapper.isPrimitive())
        {
            return wrapper;
        }
        // The switch names all nine primitive classes, void included, since isPrimitive is also
        // true for void.class.
        switch (wrapper.getName())
        {
            case "boolean":
                wrapper = Boolean.class;
                break;

            case "int":
                wrapper = Integer.class;
                break;

            case "double":
                wrapper = Double.class;
                break;

            case "void":
                wrapper = Void.class;
                break;

            case "long":
                wrapper = Long.class;
                break;

            case "short":
                wrapper = Short.class;
                break;

            case "float":
                wrapper = Float.class;
                break;

            case "char":
                wrapper = Character.class;
                break;

            case "byte":
                wrapper = Byte.class;
                break;
        }
        return wrapper;
    }

    public static void setDrawableTint(Drawable drawable, int color)
    {
        DrawableTint.setTint(drawable, color);
    }

    public static void writeLogFile(String folderPath, String fileName, String data)
    {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String varOut = sdf.format(now.getTime());

        // The log always goes to logfile.txt under folderPath; the fileName argument is only
        // written into each line as a label.
        File myFile = new File(PathJoiner.join(folderPath, "/logfile.txt"));
        if (!myFile.exists())
        {
            try
            {
                myFile.createNewFile();
            }
            catch (IOException e)
            {
                Log.e("example-download-library", Arrays.toString(e.getStackTrace()));
            }
        }
        // Checked again so that nothing is written when createNewFile failed above.
        if (myFile.exists())
        {
            try
            {
                // FileWriter opens in append mode, so each call adds one line "time - fileName:
                // data" at the end, and the inner finally closes the writer even if the append
                // fails.
                BufferedWriter buf = new BufferedWriter(new FileWriter(myFile, true));
                try
                {
                    buf.append(varOut + " - " + fileName + ": " + data);
                    buf.newLine();
                }
                finally
                {
                    buf.close();
                }
            }
            catch (IOException e)
            {
                Log.e("example-download-library", Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
