// Stand-in for the host program (PolyScope): a module's settings file in the host's settings folder.
package com.ur.lang.persist;

import com.ur.util.logging.Log;
import standin.Host;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class WriteableModuleSettings {
    private final ModuleProperties properties;

    public WriteableModuleSettings(String fileName) {
        Properties values = new Properties();
        File file = new File(Host.settings(), fileName);
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                values.load(reader);
            } catch (IOException e) {
                Log.error("Could not read module settings " + file, e);
            }
        }
        properties = new ModuleProperties(values);
    }

    public ModuleProperties properties() {
        return properties;
    }

    public static class ModuleProperties {
        private final Properties values;

        ModuleProperties(Properties values) {
            this.values = values;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            String value = values.getProperty(key);
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }
    }
}
