package com.f1j.data;

import com.f1j.data.query.DataQueryImpl;
import com.f1j.util.Group;

import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * The data preferences of an application (a group): the default options of the intermediate XML
 * new queries make.
 */
public interface Preferences {
    /** The defaults new queries' intermediate XML options fall back to. */
    Properties getDefaultIntermediateXmlOptions();

    void setDefaultIntermediateXmlOptions(Properties options);

    /** Used to obtain a Preferences instance */
    class Factory {
        /**
         * Weak keys let a group's preferences go once the group is no longer referenced.
         */
        private static final Map s_preferences = new WeakHashMap();

        /** Returns the group's preferences, made with the built-in defaults the first time. */
        public static synchronized Preferences getPreferences(Group group) {
            Preferences p = (Preferences) s_preferences.get(group);
            if (p == null) {
                p = new Impl();
                s_preferences.put(group, p);
            }
            return p;
        }

        private static class Impl implements Preferences {
            private Properties m_options = DataQueryImpl.getDefaultIntermediateXmlOptions();

            public synchronized Properties getDefaultIntermediateXmlOptions() {
                // Returns the stored object itself, so changes a caller makes to it change these
                // preferences.
                return m_options;
            }

            /** Options not given keep the built-in defaults. */
            public synchronized void setDefaultIntermediateXmlOptions(Properties options) {
                // Options are merged over the built-in defaults, not the previous options. A key
                // set earlier but not given now reverts, and null restores every default.
                Properties p = DataQueryImpl.getDefaultIntermediateXmlOptions();
                if (options != null) {
                    p.putAll(options);
                }
                m_options = p;
            }
        }
    }
}
