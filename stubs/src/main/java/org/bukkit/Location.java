// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a position with orientation in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(this); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location subtract(double dx, double dy, double dz) { x -= dx; y -= dy; z -= dz; return this; }

    @Override
    public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

    public double distanceSquared(Location o) {
        // Two locations with null worlds pass this check and get a distance; Bukkit throws for a
        // null world on either side.
        if (o == null || o.world != world && (o.world == null || !o.world.equals(world)))
            throw new IllegalArgumentException("Cannot measure distance between locations in different worlds");
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location)) return false;
        Location o = (Location) obj;
        return (world == null ? o.world == null : world.equals(o.world))
                && Double.compare(x, o.x) == 0 && Double.compare(y, o.y) == 0 && Double.compare(z, o.z) == 0
                && Float.compare(yaw, o.yaw) == 0 && Float.compare(pitch, o.pitch) == 0;
    }

    @Override
    public int hashCode() {
        int h = world == null ? 0 : world.hashCode();
        h = 31 * h + Double.valueOf(x).hashCode();
        h = 31 * h + Double.valueOf(y).hashCode();
        h = 31 * h + Double.valueOf(z).hashCode();
        h = 31 * h + Float.floatToIntBits(yaw);
        return 31 * h + Float.floatToIntBits(pitch);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
