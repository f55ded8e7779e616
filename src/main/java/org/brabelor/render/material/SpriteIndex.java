package org.brabelor.render.material;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Index compact « région de l'atlas → rang de matériau ».
 *
 * <p>Modèle : une grille cellulaire régulière au pas de la plus petite région. Une cellule
 * porte le rang de la région qui couvre son centre, {@link #AUCUN} sinon. La recherche
 * ({@link #rangA}) est O(1) : deux divisions et une lecture de tableau.</p>
 */
public final class SpriteIndex {

    /** Rang « hors de toute région ». */
    public static final int AUCUN = -1;

    private final int cellSize;
    private final int cellsX;
    private final int cellsY;
    private final int atlasWidth;
    private final int atlasHeight;
    private final int[] cells;

    private SpriteIndex(int atlasWidth, int atlasHeight, int cellSize) {
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.cellSize = Math.max(1, cellSize);
        this.cellsX = Math.max(1, atlasWidth / this.cellSize);
        this.cellsY = Math.max(1, atlasHeight / this.cellSize);
        this.cells = new int[cellsX * cellsY];
        Arrays.fill(cells, AUCUN);
    }

    /**
     * Bâtisseur : on déclare les régions (rectangle en pixels + rang), puis on appelle
     * {@link #construire}. Le pas de grille est fixé par le plus petit côté de région
     * (16 sans région).
     */
    public static final class Builder {
        private final List<int[]> rects = new ArrayList<>(); // {x, y, largeur, hauteur, rang}
        private int plusPetit = Integer.MAX_VALUE;

        public Builder ajouter(int x, int y, int largeur, int hauteur, int rang) {
            if (largeur <= 0 || hauteur <= 0) return this;
            rects.add(new int[] { x, y, largeur, hauteur, rang });
            plusPetit = Math.min(plusPetit, Math.min(largeur, hauteur));
            return this;
        }

        public SpriteIndex construire(int atlasWidth, int atlasHeight) {
            int pas = plusPetit == Integer.MAX_VALUE ? 16 : plusPetit;
            SpriteIndex index = new SpriteIndex(atlasWidth, atlasHeight, pas);
            for (int[] r : rects) {
                // Cellules touchées par le rectangle ; chacune prend le rang de la région
                // qui couvre son centre.
                int c0x = Math.max(0, r[0] / index.cellSize), c0y = Math.max(0, r[1] / index.cellSize);
                int c1x = Math.min(index.cellsX - 1, (r[0] + r[2] - 1) / index.cellSize);
                int c1y = Math.min(index.cellsY - 1, (r[1] + r[3] - 1) / index.cellSize);
                for (int cy = c0y; cy <= c1y; cy++) {
                    for (int cx = c0x; cx <= c1x; cx++) {
                        int px = cx * index.cellSize + index.cellSize / 2; // centre de cellule
                        int py = cy * index.cellSize + index.cellSize / 2;
                        if (px >= r[0] && px < r[0] + r[2] && py >= r[1] && py < r[1] + r[3]) {
                            index.cells[cy * index.cellsX + cx] = r[4];
                        }
                    }
                }
            }
            return index;
        }
    }

    /**
     * Rang matériau au point {@code (u, v)} atlas normalisé. {@link #AUCUN} hors de toute
     * région ou hors atlas.
     */
    public int rangA(float u, float v) {
        if (!(u >= 0f) || !(v >= 0f) || u >= 1f || v >= 1f) return AUCUN;
        int px = (int) (u * atlasWidth);
        int py = (int) (v * atlasHeight);
        int cx = Math.min(cellsX - 1, px / cellSize);
        int cy = Math.min(cellsY - 1, py / cellSize);
        return cells[cy * cellsX + cx];
    }

    public int pas() { return cellSize; }

    /** Nombre de cellules portant un rang (diagnostic / tests). */
    public int casesAttribuees() {
        int n = 0;
        for (int c : cells) if (c != AUCUN) n++;
        return n;
    }

    public int casesTotal() { return cells.length; }
}
