// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a configuration that is saved to and loaded from a UTF-8 text file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        OutputStream out = new FileOutputStream(file);
        try { out.write(saveToString().getBytes(UTF8)); } finally { out.close(); }
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        // A missing file throws NoSuchFileException here, where Bukkit's load opens a
        // FileInputStream and throws FileNotFoundException.
        loadFromString(new String(Files.readAllBytes(file.toPath()), UTF8));
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
