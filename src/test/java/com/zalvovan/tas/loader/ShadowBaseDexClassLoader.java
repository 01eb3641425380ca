package com.zalvovan.tas.loader;

import dalvik.system.BaseDexClassLoader;

import com.googlecode.d2j.dex.Dex2jar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part (Robolectric's), not the project's: Robolectric's DexClassLoader defines no class
 * from a dex. This shadow translates the dex files of the loader's path to JVM classes with dex2jar
 * and loads the classes asked for from them, under the loader's parent. Registered for every test
 * and the example in robolectric.properties.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    @RealObject
    private BaseDexClassLoader realLoader;
    private ClassLoader translated;

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (translated == null) {
            List<String> dexPaths = ReflectionHelpers.callInstanceMethod(
                    ReflectionHelpers.getField(realLoader, "pathList"), "getDexPaths");
            List<URL> jars = new ArrayList<URL>();
            try {
                Path dir = Files.createTempDirectory(RuntimeEnvironment.getTempDirectory().getBasePath(), "dex2jar");
                for (String dexPath : dexPaths) {
                    Path jar = dir.resolve(jars.size() + ".jar");
                    Dex2jar.from(Files.readAllBytes(Path.of(dexPath))).to(jar);
                    jars.add(jar.toUri().toURL());
                }
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            translated = new URLClassLoader(jars.toArray(new URL[0]), realLoader.getParent());
        }
        return translated.loadClass(name);
    }
}
