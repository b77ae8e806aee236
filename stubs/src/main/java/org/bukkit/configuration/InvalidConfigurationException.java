// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): thrown when configuration text cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }
    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
