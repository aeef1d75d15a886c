// Stand-in for the Bukkit API (the real server can't be had here): settings read from a YAML file; a dotted
// path walks nested maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Object root;

    public FileConfiguration(File file) {
        Object loaded = null;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                loaded = new Yaml().load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        root = loaded;
    }

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            // Keys match only as strings, so a YAML key loaded as a number or boolean is never
            // found; Bukkit stores every key as a string.
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object v = get(path);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int getInt(String path, int def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }
}
