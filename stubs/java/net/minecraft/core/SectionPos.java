// Remplaçant (stubs/) de net.minecraft.core.SectionPos du jeu : une section de 16³ blocs et son
// empaquetage en long (x sur 22 bits, z sur 22, y sur 20).
package net.minecraft.core;

/**
 * This class stands alone, unlike the game's SectionPos, which extends Vec3i, so it has none of
 * Vec3i's methods.
 */
public final class SectionPos {
    private final int x;
    private final int y;
    private final int z;

    private SectionPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }

    public static SectionPos of(long packed) { return new SectionPos(x(packed), y(packed), z(packed)); }

    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }

    public int minBlockX() { return sectionToBlockCoord(x); }
    public int minBlockY() { return sectionToBlockCoord(y); }
    public int minBlockZ() { return sectionToBlockCoord(z); }

    public long asLong() { return asLong(x, y, z); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int x(long packed) { return (int) (packed >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }

    public static int sectionToBlockCoord(int section) { return section << 4; }

    public static int blockToSectionCoord(double block) { return (int) Math.floor(block) >> 4; }

    @Override public boolean equals(Object o) {
        return o instanceof SectionPos s && s.x == x && s.y == y && s.z == z;
    }

    @Override public int hashCode() { return Long.hashCode(asLong()); }
}
