/*
 * Handles the create subcommand by checking permission, argument count, mob type and file name in
 * that order, stopping with a message at the first failure. Only then does it ask MobFactory to
 * save the mob and report the result code. Returns true on every path.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.AllowedMobs;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.MobFactory;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandCreate {

    public static boolean onCommand(String[] args, CommandSender sender) {
        // Any one of the specific permission, the wildcard permission or operator status is enough
        // to pass.
        if(!sender.hasPermission("custommobs.cmob.create") && !sender.hasPermission("custommobs.*") && !sender.isOp()) {
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.create'");
            return true;
        }
        // args[0] is the subcommand itself, so /cmob create ZOMBIE Boss gives three entries; fewer
        // means the type or name is missing.
        if(args.length < 3) {
            sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/cmob create <Type> <Name>");
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Existing mobtypes: " + ChatColor.GREEN + AllowedMobs.MOBS_AS_STRING);
            return true;
        }
        // The type is upper-cased before the lookup, so zombie and ZOMBIE both match, while the
        // message echoes what was typed.
        if(!AllowedMobs.MOBS.contains(args[1].toUpperCase())) {
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "The mob '" + args[1] + "' isn't a valid mobtype!");
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Existing mobtypes: " + ChatColor.GREEN + AllowedMobs.MOBS_AS_STRING);
            return true;
        }

        // The comparison is case-sensitive, so only the exact name Frequency is refused.
        if(args[2].equals("Frequency")) {
            sender.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Please choose another filename. A Filename called Frequency will crash the config-system. Thank you!");
            return true;
        }

        // Result codes are 0 saved, 1 name already taken and 2 write failure; any other value
        // sends no message.
        switch(MobFactory.saveNewMob(args[1], args[2])) {
            case 0:
                sender.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "The Mob " + args[2] + " was successfully saved! Health: (Default) 20");
                break;
            case 1:
                sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "The mob " + args[2] + " already exists!");
                break;
            case 2:
                sender.sendMessage(CustomMobs.IOEXCEPTION);
                break;
        }

        return true;
    }

}
