/*
 * Extracts the native libraries from the app's own APK into a directory, with reflection helpers
 * for reading a system property and for marking a file executable. unpackNativeLibs makes two
 * passes over the zip entries. The first pass settles which ABI folder to use. The second copies
 * each matching .so with copyToFile, stamps it with the entry's time and calls setExecutable. If
 * any step fails, the partial file is deleted and an IOException is thrown. The helpers report
 * failure through a return value or a default, not by throwing.
 */
package com.obrilor.player.core;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageHelper {
    private static final String TAG = "PackageHelper";

    /**
     * Permission mode handed to the hidden FileUtils.setPermissions fallback in setExecutable.
     */
    private static final int S_IRWXU = 448;

    // Copy in to outFile, replacing any existing file. The input stream is
    // left open. Returns true on success.
    public static boolean copyToFile(InputStream in, File outFile) {
        // Becomes true only after the whole copy and the close finish. An IOException from
        // opening, reading or writing yields false, and the output is still closed by the finally.
        boolean success = false;
        try {
            if (outFile.exists()) {
                outFile.delete();
            }

            OutputStream fout = new FileOutputStream(outFile);

            try {
                byte[] buf = new byte[4096];

                int n = 0;
                // read returns -1 at end of stream; a 0-byte read writes nothing and loops again.
                while (true) {
                    n = in.read(buf);
                    if (n < 0) {
                        break;
                    }
                    fout.write(buf, 0, n);
                }
            } finally {
                fout.close();
            }

            success = true;
        } catch (IOException e) {
            // do nothing
        }

        return success;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection. Any failure, such as a
     * missing class or an invoke error, returns defValue unchanged.
     */
    public static String getSystemProperty(Context context, String key, String defValue) {
        String ret = defValue;

        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");

            Method getter = clazz.getMethod("get", String.class, String.class);

            ret = (String) getter.invoke(clazz, key, defValue);
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Prefers File.setExecutable(true) by reflection and returns its result. Only when that method
     * does not exist does it try the hidden FileUtils.setPermissions, where a result of 0 counts
     * as success. Any other exception gives false.
     */
    public static boolean setExecutable(Context context, File file) {

        boolean ret = false;

        // try SDK API
        try {
            Method setExecutable = File.class.getMethod("setExecutable", boolean.class);
            ret = (Boolean) setExecutable.invoke(file, true);
            return ret;
        } catch (NoSuchMethodException e) {
            // try hidden API
            try {
                Class<?> clazz = context.getClassLoader().loadClass("android.os.FileUtils");

                Method setPermissions = clazz.getMethod("setPermissions", String.class, int.class, int.class,
                        int.class);
                int result = (Integer) setPermissions.invoke(clazz, file.getAbsolutePath(), S_IRWXU, -1, -1);
                ret = (result == 0);
            } catch (Exception e1) {

            }
        } catch (Exception e) {

        }

        return ret;
    }

    // Extracts lib/<abi>/*.so from the APK into path, preferring the primary
    // abi over the secondary one.
    public static void unpackNativeLibs(Context context, String path) throws IOException {

        String apkPath = context.getPackageResourcePath();

        String abi = Build.CPU_ABI; // primary abi
        // Null when the property is absent or cannot be read, so only the primary ABI can then
        // match.
        String abi2 = getSystemProperty(context, "ro.product.cpu.abi2", null); // secondary abi

        // get zip file
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            ZipEntry entry;
            String nm;
            String[] fs;

            // has primary abi
            boolean hasPrimaryAbi = false;
            // has secondary abi
            boolean hasSecondaryAbi = false;

            // search primary abi
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();

                nm = entry.getName();
                fs = nm.split("/");

                if (fs.length == 3 && fs[0].equals("lib") && fs[2].endsWith(".so")) {
                    if (fs[1].equals(abi)) {
                        hasPrimaryAbi = true;
                        // A primary match settles the choice, so the scan stops early. A secondary
                        // match keeps scanning in case a primary one appears later.
                        break;
                    } else if (abi2 != null && fs[1].equals(abi2)) {
                        hasSecondaryAbi = true;
                    }
                }
            }

            if (!hasPrimaryAbi && !hasSecondaryAbi) {
                throw new IOException("APK contains no native libs for " + abi + " or " + abi2);
            }

            if (hasPrimaryAbi) {
                // From here abi2 names the folder to extract: the primary ABI when present,
                // otherwise the secondary.
                abi2 = abi;
            }

            File dir = new File(path);
            // The result of mkdir is ignored, and it creates only the last directory. If the
            // directory is unusable, the copy below fails and throws.
            dir.mkdir();

            entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                entry = entries.nextElement();

                nm = entry.getName();
                fs = nm.split("/");

                if (fs.length == 3 && fs[0].equals("lib") && fs[1].equals(abi2) && fs[2].endsWith(".so")) {
                    // unpack so files
                    InputStream in = zipFile.getInputStream(entry);
                    File sof = new File(path, fs[2]);

                    // get outfiles
                    try {
                        if (!copyToFile(in, sof)) {
                            throw new IOException("Cannot copy to file");
                        }

                        if (!sof.setLastModified(entry.getTime())) {
                            throw new IOException("Cannot change last modified");
                        }

                        if (!setExecutable(context, sof)) {
                            throw new IOException("Cannot chmod +x");
                        }
                    } catch (IOException e) {
                        // Deletes the partial file so that no broken library is left for
                        // LibraryLoader's existence check. The cause is replaced by a message
                        // naming the entry and the target path.
                        sof.delete();
                        throw new IOException("Cannot extract from " + nm + " to " + sof.getAbsolutePath());
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            // Closes the zip on every path, including the no-libraries IOException.
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }
}
