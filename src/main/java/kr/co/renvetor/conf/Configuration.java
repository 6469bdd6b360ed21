/*
 * Loads application settings into one Properties object when constructed and serves trimmed values
 * by key. Defaults come from overpass.properties on the classpath. If the system property
 * app.config is set, a second file is loaded into the same Properties, so its keys override the
 * defaults. Errors while loading are logged and not thrown, so whatever was read before the
 * failure remains available.
 */
package kr.co.renvetor.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;
import kr.co.renvetor.message.Message;

public class Configuration {

    protected static final Logger logger = LoggerFactory.getLogger(Configuration.class);

    protected Properties properties;

    public Configuration() {
        load();
    }

    protected void load() {
        InputStream is = null;
        String file_name = System.getProperty("app.config");

        try {

            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            properties = new Properties();

            // 기본 설정 로딩
            is = classLoader.getResourceAsStream("overpass.properties");
            // If overpass.properties is missing, is is null and load throws, so the catch logs the
            // error and the app.config file is never read.
            properties.load(is);
            is.close();

            // The app.config value is tried first as a file-system path and then as a classpath
            // resource.
            if (file_name != null) {
                // 파일이 없으면 classpath에서 찾고, 그래도 없으면 기본 app 설정을 사용
                File file = new File(file_name);
                if (!file.exists()) {
                    URL url = classLoader.getResource(file_name);
                    if (url != null) {
                        is = classLoader.getResourceAsStream(file_name);
                    } else {
                        is = classLoader.getResourceAsStream("app-config.properties");
                    }
                } else {
                    is = new FileInputStream(file);
                }

                // Loading into the same Properties replaces any default value whose key also
                // appears in this file.
                properties.load(is);
            }

        } catch (Exception e) {
            logger.error("can not load properties...", e);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Returns the value with surrounding whitespace removed; for example, a stored value of " 8080
     * " comes back as "8080". Throws ConfigurationException when no Properties exist, and its
     * subclass MatchedKeyNotFoundException when the key is absent. Both exceptions are unchecked.
     */
    public String get(String key) throws ConfigurationException {
        if (properties == null) {
            throw new ConfigurationException(Message.getMessage("overpass.config.properties.null"));
        }

        String ret = properties.getProperty(key);
        if (ret == null) {
            throw new MatchedKeyNotFoundException(Message.getMessage("overpass.config.matchedkeynotfound", key));
        }

        ret = ret.trim();

        return ret;
    }
}
