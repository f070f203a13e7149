package com.f1j.data;

import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Overrides the settings of a book's data sources when the book is read, from properties such as
 * those of a merge file. A key is a source's name followed by one of
 * <code>.driver</code>, <code>.database</code>, <code>.user</code>, <code>.password</code>
 * (JDBC sources) or <code>.file</code> (file sources); keys naming no source are ignored.
 */
public final class MergeProperties {
    private MergeProperties() {
    }

    /** Reads the properties of a file. */
    public static Properties getPropertiesFromFile(String fileName) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(fileName);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    /** Replaces each ${name} in the values by the given value (for example the merge file's folder). */
    public static void fixupPropertyValues(Properties properties, String value, String name) {
        String token = "${" + name + "}";
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String v = (String) e.getValue();
            if (v != null && v.indexOf(token) >= 0 && value != null) {
                StringBuffer sb = new StringBuffer();
                int from = 0;
                for (int i = v.indexOf(token); i >= 0; i = v.indexOf(token, from)) {
                    sb.append(v.substring(from, i)).append(value);
                    from = i + token.length();
                }
                sb.append(v.substring(from));
                e.setValue(sb.toString());
            }
        }
    }

    /** Applies the properties to the book's data sources. */
    public static void doMerge(Properties properties, BookImpl book) {
        Source[] sources = book.getDataSourceCollectionImpl().get();
        for (int i = 0; i < sources.length; i++) {
            String prefix = sources[i].getName() + '.';
            if (sources[i] instanceof JDBC) {
                JDBC jdbc = (JDBC) sources[i];
                String v;
                if ((v = properties.getProperty(prefix + "driver")) != null) {
                    jdbc.setDriverName(v);
                }
                if ((v = properties.getProperty(prefix + "database")) != null) {
                    jdbc.setDatabase(v);
                }
                if ((v = properties.getProperty(prefix + "user")) != null) {
                    jdbc.setUserName(v);
                }
                if ((v = properties.getProperty(prefix + "password")) != null) {
                    jdbc.setPassword(v);
                }
            } else if (sources[i] instanceof File) {
                String v = properties.getProperty(prefix + "file");
                if (v != null) {
                    ((File) sources[i]).setFilePath(v);
                }
            }
        }
    }
}
