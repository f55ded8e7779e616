package org.brabelor.render.minecraft;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

/**
 * Sonde des quads bruts d'un modèle d'objet.
 *
 * <p>Armée par la variable d'environnement {@code OMEGA_SONDE_UV} (toute
 * valeur sauf {@code 0}), elle lit les bornes du sprite du premier quad et
 * essaie chaque façon de décoder son {@code packedUV} : est retenue celle dont
 * les coordonnées tombent dans ces bornes. Le rapport n'est émis qu'une fois.
 */
public final class ItemQuadProbe {

    private static final boolean ARMEE =
            System.getenv("OMEGA_SONDE_UV") != null
            && !"0".equals(System.getenv("OMEGA_SONDE_UV"));
    private static boolean rapportEmis = false;

    private ItemQuadProbe() {}

    /** Les façons de lire un {@code packedUV}. */
    private enum Hypothese {
        /** Deux flottants, {@code u} en bas. */
        FLOAT_U_BAS,
        /** Deux flottants, {@code v} en bas. */
        FLOAT_V_BAS,
        /** Entiers 32 bits normalisés, {@code u} en bas. */
        NORME32_U_BAS,
        /** Shorts normalisés dans les 32 bits du bas, {@code u} en bas. */
        NORME16_U_BAS;

        float u(long p) {
            return switch (this) {
                case FLOAT_U_BAS -> Float.intBitsToFloat((int) (p & 0xFFFFFFFFL));
                case FLOAT_V_BAS -> Float.intBitsToFloat((int) (p >>> 32));
                case NORME32_U_BAS -> (float) ((p & 0xFFFFFFFFL) / 4294967295.0);
                case NORME16_U_BAS -> (float) ((p & 0xFFFFL) / 65535.0);
            };
        }

        float v(long p) {
            return switch (this) {
                case FLOAT_U_BAS -> Float.intBitsToFloat((int) (p >>> 32));
                case FLOAT_V_BAS -> Float.intBitsToFloat((int) (p & 0xFFFFFFFFL));
                case NORME32_U_BAS -> (float) ((p >>> 32) / 4294967295.0);
                case NORME16_U_BAS -> (float) ((p >>> 16 & 0xFFFFL) / 65535.0);
            };
        }
    }

    /**
     * Lit le sprite du premier quad et rapporte, pour chaque hypothèse, où
     * ses sommets se poseraient par rapport aux bornes du sprite.
     */
    public static void examiner(List<BakedQuad> quads) {
        if (!ARMEE || rapportEmis || quads == null || quads.isEmpty()) {
            return;
        }
        BakedQuad quad = quads.get(0);

        // L'accès au sprite peut lever : le rapport est alors abandonné.
        TextureAtlasSprite sprite;
        try {
            sprite = quad.materialInfo().sprite();
        } catch (RuntimeException e) {
            System.out.println("[SONDE UV] sprite inaccessible : " + e);
            rapportEmis = true;
            return;
        }
        if (sprite == null) {
            // Pas de sprite : on attend un prochain appel.
            return;
        }
        rapportEmis = true;

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        System.out.println("[SONDE UV] Bornes du sprite : u [" + u0 + ", " + u1
                         + "] · v [" + v0 + ", " + v1 + "]");

        for (Hypothese h : Hypothese.values()) {
            StringBuilder sb = new StringBuilder();
            boolean toutDedans = true;
            for (int i = 0; i < 4; i++) {
                long p = quad.packedUV(i);
                float u = h.u(p);
                float v = h.v(p);
                sb.append(i == 0 ? "" : " · ")
                  .append(String.format("(%.5f, %.5f)", u, v));
                float tol = 1e-4f;
                if (!(u >= u0 - tol && u <= u1 + tol && v >= v0 - tol && v <= v1 + tol)) {
                    toutDedans = false;
                }
            }
            System.out.println("[SONDE UV] " + (toutDedans ? "RETENUE " : "ecartee ") + h.name()
                             + " : " + sb);
        }

        // Valeur brute du premier sommet, pour une lecture à la main.
        System.out.println("[SONDE UV] packedUV brut du sommet 0 : 0x"
                         + Long.toHexString(quad.packedUV(0)));
    }
}
