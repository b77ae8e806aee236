/*
 * Routes /cmob by its first argument, compared ignoring case. "create" goes to CommandCreate with
 * the full args array, and that handler's result is passed back. "update" goes to onUpdate. A
 * missing or unknown subcommand gets a message. Except for create, every path returns true, so
 * Bukkit never prints the usage text.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CustomMobs;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Executor of /cmob. args[0] picks the subcommand, the subcommands read the rest themselves.
 */
public class CommandCmob implements CommandExecutor {

    /**
     * Put in front of the messages that onUpdate sends.
     */
    public static final String PREFIX = ChatColor.GOLD + "[CustomMobs] " + ChatColor.RESET;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(args.length == 0) {
            sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
            return true;
        }
        if(args[0].equalsIgnoreCase("create")) {
            return CommandCreate.onCommand(args, sender);
        }
        if(args[0].equalsIgnoreCase("update")) {
            return onUpdate(args, sender);
        }
        sender.sendMessage(CustomMobs.NO_SUCH_COMMAND);
        return true;
    }

    /**
     * Handles "/cmob update <true|false>": switches the update check and writes it to config.yml.
     */
    private boolean onUpdate(String[] args, CommandSender sender) {
        // Any one of the command permission, the wildcard or op status grants access.
        if(!sender.hasPermission("custommobs.cmob.update") && !sender.hasPermission("custommobs.*") && !sender.isOp()) {
            sender.sendMessage(PREFIX + ChatColor.DARK_RED + "No Permission.");
            sender.sendMessage(PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.update'");
            return true;
        }
        // Only "true" or "false" in any case is accepted. For example, "yes" gets the usage line.
        if(args.length < 2 || !(args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("false"))) {
            sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
            sender.sendMessage(PREFIX + ChatColor.GOLD + "/cmob update <true|false>");
            return true;
        }
        boolean update = args[1].equalsIgnoreCase("true");
        // The running setting is changed first, then written to config.yml so it survives a
        // restart.
        CustomMobs.data().setup().setUpdate(update);
        YamlConfiguration config = CustomMobs.getCustomMobs().getConfigYml();
        config.set("Update", update);
        CustomMobs.saveCfg(config, "config.yml");
        sender.sendMessage(PREFIX + ChatColor.GREEN + (update ? "Update check enabled." : "Update check disabled."));
        return true;
    }
}
