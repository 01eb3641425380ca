package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;

import com.zalvovan.util.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Argument checks, file copies and hashes, and timestamps for the crash reporter.
 */
class CrashUtils {

    static class ArgumentValidator {
        static boolean isValid(Object object) {
            return object != null;
        }
    }

    static class FileUtils {
        /** The asset folder of the native libraries: the device's first ABI. */
        static String getLibraryAssetDir() {
            return Build.SUPPORTED_ABIS[0];
        }

        /** SHA-256 of the file in hex, or null when it can't be read. */
        static String getFileHash(File file) {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
                return CryptoUtil.bytes2Hex(digest.digest());
            } catch (Exception e) {
                return null;
            }
        }

        static long getTimestamp(boolean inSeconds) {
            long now = System.currentTimeMillis();
            return inSeconds ? now / 1000L : now;
        }
    }

    static class FileCopier {
        /** Copies an asset to a path below the files directory (e.g. "/nmscrash/lib/x.so"). */
        static boolean copyAsset(Context context, String assetPath, String filesDirPath) {
            try (InputStream in = context.getAssets().open(assetPath)) {
                return copy(in, new File(context.getFilesDir() + filesDirPath));
            } catch (IOException e) {
                return false;
            }
        }

        static boolean copyFile(File from, File to) {
            if (!from.isFile()) {
                return false;
            }

            try (InputStream in = new FileInputStream(from)) {
                return copy(in, to);
            } catch (IOException e) {
                return false;
            }
        }

        static void deleteFile(File file) {
            if (file.exists()) {
                file.delete();
            }
        }

        private static boolean copy(InputStream in, File to) throws IOException {
            to.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        }
    }
}
