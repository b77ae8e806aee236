// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.@V@.EntityLiving;
import net.minecraft.server.@V@.MobEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	protected CraftLivingEntity(EntityLiving entity) {
		super(entity);
	}

	@Override
	public EntityLiving getHandle() {
		return (EntityLiving) entity;
	}

	public double getHealth() {
		return getHandle().getHealth();
	}

	/**
	 * Out-of-range health is clamped here, where CraftBukkit throws IllegalArgumentException.
	 */
	public void setHealth(double health) {
		getHandle().setHealth((float) health);
	}

	public double getMaxHealth() {
		return getHandle().getMaxHealth();
	}

	public Player getKiller() {
		return getHandle().killer == null ? null : (Player) getHandle().killer.getBukkitEntity();
	}

	/**
	 * Gives the empty string when unnamed, where CraftBukkit returns null.
	 */
	public String getCustomName() {
		return getHandle().getCustomName();
	}

	public int getFireTicks() {
		return entity.fireTicks;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		List<PotionEffect> list = new ArrayList<PotionEffect>();
		for (MobEffect effect : getHandle().effects.values()) {
			list.add(new PotionEffect(PotionEffectType.getById(effect.getEffectId()), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
		return list;
	}
}
