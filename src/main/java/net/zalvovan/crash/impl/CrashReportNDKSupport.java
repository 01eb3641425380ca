/*
 * Installs and loads two native libraries into the app's files directory. One is the utility
 * library, tracked as flatbuffersInstalled. The other is the native crash library, installed only
 * when the config enables native crashes and then registered with a dump directory. Each library
 * comes from an existing copy, else an asset, else the app's lib dir, else nativeLibraryDir, and
 * is loaded with System.load. If loading fails, a different per-ABI asset is chosen by file hash
 * and loaded again. Install state lives in static flags shared by all instances.
 * onNativeCrashReport forwards dumps only after setReporter has supplied a reporter.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashReportNDKSupport {
    /**
     * Asset prefix for the first copy attempt of each library.
     */
    private static final String libraryBaseDir = CrashUtils.FileUtils.getLibraryAssetDir() + "/";
    /**
     * Older library names; each initialize() deletes any of them found under files/nmscrash/lib/
     * before installing the current ones.
     */
    private static final String[] libraryFileNames = {"libcorkscrew.so", "libnmscrash.so", "libcorkscrew.txt", "libnmscrash.txt",
            "libnmscrash64-v1.so", "libnmscrash64-v2.so", "libnmscrash64-v3.so", "libnmscrash64-util-v1.so",
            "libnmscrash64-util-v2.so"};

    /**
     * Static, so install state is process-wide and a second instance sees libraries that are
     * already loaded.
     */
    private static AtomicBoolean nmCrashInstalled = new AtomicBoolean(false);
    private static AtomicBoolean flatbuffersInstalled = new AtomicBoolean(false);
    private static AtomicBoolean initializing = new AtomicBoolean(false);

    private CrashReporter2 reporter;
    private Context context;
    private CrashConfig config;
    /**
     * Filled by cacheLibraryAbis: maps the file hash of each per-ABI asset to its ABI name, so a
     * loaded file can be matched to the ABI it was built for.
     */
    private Map<String, String> abiByHash = new HashMap<>();

    //>> ndk
    CrashReportNDKSupport(Context context, CrashConfig config) throws Exception {
        if (context == null || !CrashUtils.ArgumentValidator.isValid(config)) {
            throw new Exception("Invalid construct arguments.");
        }

        this.context = context;
        this.config = config;
    }

    boolean isFlatbuffersInstalled() {
        return flatbuffersInstalled.get();
    }

    boolean isNmCrashInstalled() {
        return nmCrashInstalled.get();
    }

    void initialize() {
        // Returns early once the utility library is in or an install is running. A failed utility
        // install leaves the flag false, so a later call retries.
        if (flatbuffersInstalled.get() || initializing.get()) {
            Logger.warn("Already initialized.");
            return;
        }

        if (initializing.get()) {
            Logger.warn("Is Initializing. Try it later.");
            return;
        }

        // Marks an install in progress; the finally block clears it whatever either step throws.
        initializing.set(true);

        try {
            // The utility library is installed on its own first; its failure is caught here and
            // does not stop the crash library step.
            flatbuffersInstalled.set(installAndLoadLibrary(context, "/nmscrash/lib/", "libnmscrash64-util-v3.so"));
            Logger.debug(CrashReportNDKSupport.class.getSimpleName() + " :::: Initializing Successfully Completed :::: " +
                    "NMCrash : " + nmCrashInstalled.get() + "Flatbuffers : " + isFlatbuffersInstalled());
        } catch (Exception e) {
            flatbuffersInstalled.set(false);
            Logger.warn("Exception occurred during CrashReportNDKSupport.flatbuffers initializing. Exception Message : " + e.getMessage());
        }

        try {
            deleteLegacyLibraries(context.getFilesDir().getAbsolutePath());

            /* Install NMCrash */
            if (config.isNativeCrashEnabled()) {
                nmCrashInstalled.set(installAndLoadLibrary(context, "/nmscrash/lib/", "libnmscrash64-v4.so"));
                // Needs a loaded library that provides this native method; when none does, the
                // UnsatisfiedLinkError catch below sets nmCrashInstalled to false.
                RegisterForNativeCrash(context.getFilesDir().getAbsolutePath() + "/nmscrash/ndk_crashes");
            } else {
                Logger.debug("nmcrash NDK Install Skipped");
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            nmCrashInstalled.set(false);
            Logger.warn("Exception occurred during CrashReportNDKSupport.nmcrash initializing. Exception Message : " + e.getMessage());
        } finally {
            // Runs after both steps, so the logs below report the final state of each library.
            initializing.set(false);

            if(isFlatbuffersInstalled()) {
                Logger.debug("Native Flatbuffers Library Install Success!");
            } else {
                Logger.warn("Native Flatbuffers Library Install Failed!!");
            }

            if(isNmCrashInstalled()) {
                Logger.debug("Native NMCrash Library Install Success!");
            } else {
                Logger.warn("Native NMCrash Library Install Failed!!");
            }
        }
    }

    private void deleteLegacyLibraries(final String filesDir) {
        File targetFile;
        final String targetDir = filesDir + "/nmscrash/lib/";

        // The result of delete() is not checked; a file that stays is simply tried again on the
        // next initialize().
        for (String libraryFileName : libraryFileNames) {
            targetFile = new File(targetDir + libraryFileName);
            if (targetFile.exists()) {
                Logger.debug("Legacy NDK Library " + libraryFileName + " will be deleted.");
                targetFile.delete();
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private boolean installAndLoadLibrary(Context context, String dirPath, String libName) {
        boolean install = false;

        // Despite its name, targetFlatbuffersDir is the installed library file itself, e.g.
        // files/nmscrash/lib/libnmscrash64-v4.so.
        File targetFlatbuffersDir = new File(context.getFilesDir() + dirPath + libName);
        File dependantLibrary = new File(context.getApplicationInfo().dataDir + "/lib/" + libName);
        File systemLibrary = new File(context.getApplicationInfo().nativeLibraryDir + "/" + libName);
        // An existing copy is reused as is, with no check of its content.
        if (targetFlatbuffersDir.exists()) {
            Logger.debug("Native Crash Report Library Has Already Installed.");
            install = true;
        } else {
            // Sources are tried in order: asset under libraryBaseDir, then dataDir/lib, then
            // nativeLibraryDir. Each later step runs only if the one before failed.
            install = CrashUtils.FileCopier.copyAsset(context, libraryBaseDir + libName, dirPath + libName);

            if (!install) {
                File to = new File(context.getFilesDir() + dirPath + libName);
                install = CrashUtils.FileCopier.copyFile(dependantLibrary, to);
            }

            if(!install) {
                File to = new File(context.getFilesDir() + dirPath + libName);
                install = CrashUtils.FileCopier.copyFile(systemLibrary, to);
            }
        }

        if (install) {
            String dltarget = context.getFilesDir().getAbsolutePath() + dirPath + libName;
            try {
                System.load(dltarget);   // load library including JNI_OnLoad
            } catch (UnsatisfiedLinkError e) {
                // Only a link failure leads to the ABI fallback; any other exception reports the
                // library as not installed.
                install = loadLibraryFallback(context, dltarget, dirPath, libName);
            } catch (Exception e) {
                install = false;
            }
        }

        return install;
    }

    private boolean loadLibraryFallback(Context context, String target, String dirPath, String libName) {

        // Hashes the file that failed to load and looks it up among the per-ABI assets, so that
        // ABI can be left out when choosing a replacement.
        String sha256Hash = CrashUtils.FileUtils.getFileHash(new File(target));
        // Overwrites the target file several times and ends by deleting it, so nothing is at the
        // target until the copyAsset below.
        cacheLibraryAbis(context, dirPath, libName);
        String abiName = abiByHash.get(sha256Hash);


        String fileName;
        // Before Lollipop the ABI candidates are CPU_ABI and CPU_ABI2; later versions use
        // SUPPORTED_ABIS.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CopyOnWriteArrayList<String> supportedAbiList = new CopyOnWriteArrayList<>(new String[]{Build.CPU_ABI, Build.CPU_ABI2});
            // CopyOnWriteArrayList iterates a snapshot, so removing inside the loop does not
            // throw. Example: SUPPORTED_ABIS {arm64-v8a, armeabi-v7a, armeabi} with a failed file
            // hashing to arm64-v8a leaves armeabi-v7a first, giving
            // "armeabi-v7a/libnmscrash64-v4.so".
            for (String supportedAbi : supportedAbiList) {
                if (supportedAbi.equals(abiName)) {
                    supportedAbiList.remove(supportedAbi);
                }
                if (supportedAbi.equals("x86")) {
                    supportedAbiList.remove(supportedAbi);
                }
            }
            // An empty first entry falls back to the armeabi asset; x86 is always skipped.
            fileName = TextUtils.isEmpty(supportedAbiList.get(0)) ? "armeabi/" + libName : supportedAbiList.get(0) + "/" + libName;
        } else {
            CopyOnWriteArrayList<String> supportedAbiList = new CopyOnWriteArrayList<>(Build.SUPPORTED_ABIS);
            // Same removal of the failed ABI and x86 as the branch above, applied to the newer ABI
            // list.
            for (String supportedAbi : supportedAbiList) {
                if (supportedAbi.equals(abiName)) {
                    supportedAbiList.remove(supportedAbi);
                }
                if (supportedAbi.equals("x86")) {
                    supportedAbiList.remove(supportedAbi);
                }
            }
            fileName = TextUtils.isEmpty(supportedAbiList.get(0)) ? "armeabi/" + libName : supportedAbiList.get(0) + "/" + libName;
        }

        // The copy result is not checked; a failed copy shows up as the load failure below, which
        // is logged and returns false.
        CrashUtils.FileCopier.copyAsset(context, fileName, dirPath + libName);

        try {
            System.load(target);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger.warn(e.toString());
            return false;
        }
    }

    /**
     * For armeabi, armeabi-v7a and arm64-v8a in turn, deletes the target, copies that ABI's asset
     * there, hashes it and records hash to ABI. Equal hashes keep the later ABI. The last delete
     * leaves no file behind.
     */
    private void cacheLibraryAbis(Context context, String dirPath, String libName) {

        String sourceFileName = dirPath + libName;
        String target = context.getFilesDir().getAbsolutePath() + dirPath + libName;
        File file;

        file = new File(target);
        CrashUtils.FileCopier.deleteFile(file);
        CrashUtils.FileCopier.copyAsset(context, "armeabi/" + libName, sourceFileName);
        String armeabiSha256Hash = CrashUtils.FileUtils.getFileHash(new File(target));
        abiByHash.put(armeabiSha256Hash, "armeabi");

        file = new File(target);
        CrashUtils.FileCopier.deleteFile(file);
        CrashUtils.FileCopier.copyAsset(context, "armeabi-v7a/" + libName, dirPath + libName);
        String arm7SHA256Hash = CrashUtils.FileUtils.getFileHash(new File(target));
        abiByHash.put(arm7SHA256Hash, "armeabi-v7a");

        file = new File(target);
        CrashUtils.FileCopier.deleteFile(file);
        CrashUtils.FileCopier.copyAsset(context, "arm64-v8a/" + libName, dirPath + libName);
        String arm8SHA256Hash = CrashUtils.FileUtils.getFileHash(new File(target));
        abiByHash.put(arm8SHA256Hash, "arm64-v8a");

        file = new File(target);
        CrashUtils.FileCopier.deleteFile(file);
    }

    /**
     * Skips the report when no valid reporter has been set, the path is empty, or the dump file no
     * longer exists.
     */
    public void onNativeCrashReport(String crashDumpPath, int nativeCode, String nativeLog) {

        Logger.debug("onNativeCrashReport Called - path : " + crashDumpPath + " / tag : " + nativeCode + " / extraInfo : " + nativeLog);
        if (!CrashUtils.ArgumentValidator.isValid(this.reporter) || TextUtils.isEmpty(crashDumpPath) || !new File(crashDumpPath).exists()) {
            Logger.warn("onNativeCrashReport Skip : NDK Crash Dump File is not available");
            return;
        }

        reporter.reportNativeCrash(crashDumpPath, nativeCode, nativeLog);
    }

    /**
     * Must be called before any native crash arrives; until then onNativeCrashReport drops
     * reports.
     */
    void setReporter(CrashReporter2 reporter) {
        this.reporter = reporter;
    }

    public native boolean RegisterForNativeCrash(String string);

    //<< ndk
}
