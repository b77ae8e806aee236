// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): an applied potion effect.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, false); }

    /**
     * Accepts a null type, which Bukkit's constructor rejects.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this.type = type; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PotionEffect)) return false;
        PotionEffect o = (PotionEffect) obj;
        return (type == null ? o.type == null : type.equals(o.type))
                && duration == o.duration && amplifier == o.amplifier && ambient == o.ambient;
    }

    @Override
    public int hashCode() {
        return ((((type == null ? 0 : type.hashCode()) * 31) + duration) * 31 + amplifier) * 31 + (ambient ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PotionEffect{" + type + ", duration=" + duration + ", amplifier=" + amplifier + ", ambient=" + ambient + "}";
    }
}
