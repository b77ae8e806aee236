// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.entity;

import net.minecraft.server.@V@.EntityExperienceOrb;

import org.bukkit.entity.ExperienceOrb;

public class CraftExperienceOrb extends CraftEntity implements ExperienceOrb {
	protected CraftExperienceOrb(EntityExperienceOrb entity) {
		super(entity);
	}

	public int getExperience() {
		return ((EntityExperienceOrb) entity).value;
	}

	public void setExperience(int value) {
		((EntityExperienceOrb) entity).value = value;
	}
}
