package com.f1j.data;

import com.f1j.data.plugin.DataPlugIn;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Loads the data plug-ins of an extensions folder: every jar in it is searched for plug-in
 * classes listed as services of com.f1j.data.plugin.DataPlugIn
 * (META-INF/services/com.f1j.data.plugin.DataPlugIn).
 */
public final class PlugInLoader {
    private PlugInLoader() {
    }

    public static DataPlugIn[] loadPlugInExtensions(File dir) {
        ArrayList plugIns = new ArrayList();
        // A null folder, or one that cannot be listed, gives no files, so an empty array is
        // returned.
        File[] jars = dir == null ? null : dir.listFiles();
        if (jars != null) {
            ArrayList urls = new ArrayList();
            for (int i = 0; i < jars.length; i++) {
                // The extension is compared in lower case, so ".JAR" counts as well.
                if (jars[i].isFile() && jars[i].getName().toLowerCase().endsWith(".jar")) {
                    try {
                        urls.add(jars[i].toURI().toURL());
                    } catch (MalformedURLException e) {
                        // a file that has no URL is skipped
                    }
                }
            }
            if (!urls.isEmpty()) {
                // The parent is this class's loader, so plug-ins implement the same DataPlugIn
                // class this code casts to.
                ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]),
                        PlugInLoader.class.getClassLoader());
                Iterator it = ServiceLoader.load(DataPlugIn.class, loader).iterator();
                while (true) {
                    // Both hasNext and next can throw ServiceConfigurationError; the failing
                    // provider is skipped and the loop goes on.
                    try {
                        if (!it.hasNext()) {
                            break;
                        }
                        plugIns.add(it.next());
                    } catch (ServiceConfigurationError e) {
                        // a plug-in that cannot be loaded is skipped
                    }
                }
            }
        }
        // Never null; empty when nothing was loaded.
        return (DataPlugIn[]) plugIns.toArray(new DataPlugIn[plugIns.size()]);
    }
}
