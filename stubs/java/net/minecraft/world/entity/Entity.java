// Remplaçant (stubs/) de net.minecraft.world.entity.Entity du jeu : position (et celle du tick
// précédent, pour l'interpolation), taille, rotation et feu.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private double x, y, z;
    private double xo, yo, zo;
    private float xRot, yRot;
    public float xRotO, yRotO;
    private float yHeadRot;
    private int remainingFireTicks;
    private boolean removed;

    public Entity(EntityType<?> type, double x, double y, double z) {
        this.type = type;
        setPos(x, y, z);
        tick();
    }

    public EntityType<?> getType() { return type; }

    /** Fin de tick : la position courante devient la précédente. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        xRotO = xRot;
        yRotO = yRot;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** Comme le jeu : un point de la boîte, décalé d'une fraction de sa largeur ou de sa hauteur. */
    public double getX(double echelle) { return x + getBbWidth() * echelle; }
    public double getY(double echelle) { return y + getBbHeight() * echelle; }
    public double getZ(double echelle) { return z + getBbWidth() * echelle; }

    /** Position interpolée entre le tick précédent et le courant. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getXRot() { return xRot; }
    public void setXRot(float r) { xRot = r; }
    public float getYRot() { return yRot; }
    public void setYHeadRot(float r) { yHeadRot = r; }

    public float getBbWidth() { return type.largeur(); }

    public float getBbHeight() { return type.hauteur(); }

    public float getEyeHeight() { return getBbHeight() * 0.85f; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }
}
