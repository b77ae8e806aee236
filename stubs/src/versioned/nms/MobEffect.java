// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class MobEffect {
	private final int effectId, duration, amplifier;
	private final boolean ambient;

	public MobEffect(int effectId, int duration, int amplifier, boolean ambient) {
		this.effectId = effectId;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
	}

	public int getEffectId() {
		return effectId;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	public boolean isAmbient() {
		return ambient;
	}
}
