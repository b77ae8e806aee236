// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityLiving extends Entity {
	private final Map<IAttribute, AttributeInstance> attributes = new HashMap<IAttribute, AttributeInstance>();
	public final Map<Integer, MobEffect> effects = new LinkedHashMap<Integer, MobEffect>();
	private final ItemStack[] equipment = new ItemStack[5];
	private float health;
	private String customName = "";
	private boolean customNameVisible;
	public EntityHuman killer;

	public EntityLiving(World world) {
		super(world);
		this.health = (float) getMaxHealth();
	}

	/**
	 * Creates the attribute at its default on first use, where the server returns null for one the
	 * entity never registered.
	 */
	public AttributeInstance getAttributeInstance(IAttribute attribute) {
		AttributeInstance instance = attributes.get(attribute);
		if (instance == null) {
			instance = new AttributeInstance(attribute);
			attributes.put(attribute, instance);
		}
		return instance;
	}

	public double getMaxHealth() {
		return getAttributeInstance(GenericAttributes.@MAXHEALTH@).getValue();
	}

	public float getHealth() {
		return health;
	}

	// Capped by max health, as the server does.
	public void setHealth(float health) {
		this.health = (float) Math.max(0, Math.min(health, getMaxHealth()));
	}

	public void addEffect(MobEffect effect) {
		effects.put(effect.getEffectId(), effect);
	}

	public void setCustomName(String name) {
		this.customName = name;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	public boolean getCustomNameVisible() {
		return customNameVisible;
	}

	public void setEquipment(int slot, ItemStack item) {
		equipment[slot] = item;
	}

	public ItemStack getEquipment(int slot) {
		return equipment[slot];
	}
}
