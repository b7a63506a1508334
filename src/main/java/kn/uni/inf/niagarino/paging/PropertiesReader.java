/*
 * Loads paging.properties from the classpath root once, while the class initializes, into a single
 * Properties object that every caller of getPropertiesReader shares. Callers read numPages and
 * pageSize from it. An IOException while reading is rethrown as an IllegalStateException, so the
 * first use of the class fails instead of yielding empty settings.
 */
package kn.uni.inf.niagarino.paging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the paging settings (numPages, pageSize) once from paging.properties on the classpath.
 */
public final class PropertiesReader {

    private static final PropertiesReader INSTANCE = new PropertiesReader();

    private final Properties properties = new Properties();

    private PropertiesReader() {
        try (InputStream in = PropertiesReader.class.getResourceAsStream("/paging.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // Because this runs inside the static INSTANCE initializer, the exception surfaces
            // wrapped in ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw new IllegalStateException(e);
        }
    }

    public static PropertiesReader getPropertiesReader() {
        return INSTANCE;
    }

    public Properties getProperties() {
        return properties;
    }
}
