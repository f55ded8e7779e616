package org.brabelor.render.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Configuration persistante de Project Ω+, sérialisée en JSON.
 *
 * <p>Sérialisée vers {@code config/brabelor.json}. Les valeurs sont rebornées à l'écriture et au
 * chargement afin qu'un fichier édité à la main ne puisse jamais produire des réglages hors plage. Les
 * conversions en structure FFI sont réalisées par {@code RenderSettingsStruct.write} (couche
 * Minecraft), tandis que cette classe reste un simple DTO.
 */
public final class OmegaConfig {

    /** Borne basse du nombre de rebonds de la lumière dans la scène. */
    public static final int MIN_BOUNCES = 0;
    /** Borne haute du nombre de rebonds de la lumière dans la scène. */
    public static final int MAX_BOUNCES = 8;

    /** Borne basse du nombre de rayons lancés par pixel et par image. */
    public static final int MIN_SAMPLES = 1;
    /** Borne haute du nombre de rayons lancés par pixel et par image. */
    public static final int MAX_SAMPLES = 16;

    /** Taille minimale autorisée du budget mémoire de la grille, en Mio. */
    public static final int MIN_VRAM_MB = 128;
    /** Taille maximale autorisée du budget mémoire de la grille, en Mio. */
    public static final int MAX_VRAM_MB = 16384;

    /** Intensité minimale du soleil directionnel. */
    public static final float MIN_SUN_INTENSITY = 0.0f;
    /** Intensité maximale du soleil directionnel. */
    public static final float MAX_SUN_INTENSITY = 20.0f;

    /** Indice maximal de la vue de débogage. */
    public static final int MAX_DEBUG_VIEW = 10;

    /** Borne basse du nombre de passes du débruitage À-Trous. */
    public static final int MIN_DENOISER_ITERATIONS = 1;
    /** Borne haute du nombre de passes du débruitage À-Trous. */
    public static final int MAX_DENOISER_ITERATIONS = 5;

    /** Intensité lumineuse minimale des blocs émissifs. */
    public static final float MIN_BLOCK_LIGHT = 0.0f;
    /** Intensité lumineuse maximale des blocs émissifs. */
    public static final float MAX_BLOCK_LIGHT = 4.0f;

    /** Échelle minimale de la lumière émise par les surfaces émissives. */
    public static final float MIN_EMISSIVE = 0.0f;
    /** Échelle maximale de la lumière émise par les surfaces émissives. */
    public static final float MAX_EMISSIVE = 8.0f;

    /** Échelle de rendu minimale (sous-résolution). */
    public static final float MIN_RENDER_SCALE = 0.25f;
    /** Échelle de rendu maximale (pleine résolution). */
    public static final float MAX_RENDER_SCALE = 1.0f;

    /** Netteté FSR 1.0 minimale. */
    public static final float MIN_FSR_SHARPNESS = 0.0f;
    /** Netteté FSR 1.0 maximale. */
    public static final float MAX_FSR_SHARPNESS = 2.0f;

    /** Indice du filtre d'upscaling bilinéaire. */
    public static final int UPSCALER_BILINEAR = 0;
    /** Indice du filtre d'upscaling FSR 1.0 (à une seule image). */
    public static final int UPSCALER_FSR1 = 1;
    /** Indice du filtre d'upscaling FSR 3 (surrésolution temporelle). */
    public static final int UPSCALER_FSR3 = 2;
    /** Indice de l'upscaler DLSS. */
    public static final int UPSCALER_DLSS = 3;

    /** Active ou non le rendu traçant au-dessus de Minecraft. */
    public boolean enabled = true;

    /** Nombre de rebonds de la lumière dans la scène (0 = direct seulement). */
    public int bounceCount = 2;

    /** Rayons lancés par pixel et par image avant accumulation. */
    public int samplesPerPixel = 1;

    /** Active l'accumulation temporelle entre images. */
    public boolean accumulation = true;

    /** Échelle de rendu du tracé de chemins (1.0 = pleine résolution, < 1.0 = sous-résolution). */
    public float renderScale = 1.0f;
    /** Algorithme d'upscaling appliqué à la sortie du tracé basse résolution. */
    public int upscaler = UPSCALER_FSR3;
    /** Netteté FSR 1.0. */
    public float fsrSharpness = 0.25f;
    /** Remplace le rendu du terrain de Minecraft par le tracé. */
    public boolean replaceMinecraftTerrain = false;

    /** Active le débruitage À-Trous. */
    public boolean denoiser = true;
    /** Nombre de passes du débruitage À-Trous. */
    public int denoiserIterations = 4;

    /** Budget mémoire maximal de la grille de voxels en Mio. */
    public int vramBudgetMb = 1024;

    /** Le soleil du tracé suit l'heure de la partie. */
    public boolean sunFollowsGameTime = true;
    /** Élévation locale du soleil, en degrés, quand il ne suit pas la partie. */
    public float sunElevation = 58.0f;
    /** Azimut local du soleil, en degrés, quand il ne suit pas la partie. */
    public float sunAzimuth = 49.0f;
    /** Intensité de la lumière directe du soleil. */
    public float sunIntensity = 3.0f;

    /** Intensité lumineuse des blocs émissifs voisins. */
    public float blockLightIntensity = 1.0f;

    /** Intensité de la lumière émise par les surfaces lumineuses. */
    public float emissiveIntensity = 1.0f;

    /** Active la génération de trames. */
    public boolean frameGeneration = false;

    /** Active les reflets spéculaires. */
    public boolean specular = true;

    /** Active la courbe de tonemapping ACES. */
    public boolean acesTonemap = true;

    /**
     * Vue de débogage du tracé (0 = rendu normal).
     * Transitoire : pas mémorisée dans le JSON.
     */
    public transient int debugView = 0;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Charge la configuration depuis {@code file}. Repli transparent sur les valeurs par défaut si le
     * fichier est absent ou illisible : une configuration corrompue ne doit jamais empêcher le
     * lancement.
     */
    public static OmegaConfig load(final Path file) {
        OmegaConfig config = new OmegaConfig();
        if (file != null && Files.isRegularFile(file)) {
            try {
                final String json = Files.readString(file, StandardCharsets.UTF_8);
                final OmegaConfig parsed = GSON.fromJson(json, OmegaConfig.class);
                if (parsed != null) {
                    config = parsed;
                }
            } catch (final IOException | JsonSyntaxException | NumberFormatException e) {
                System.err.println("[OMEGA] Configuration illisible, valeurs par défaut utilisées : " + e);
            }
        }
        config.clamp();
        return config;
    }

    /** Écrit la configuration (valeurs rebornées) dans {@code file} en JSON indenté. */
    public void save(final Path file) {
        if (file == null) {
            return;
        }
        clamp();
        try {
            final Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            System.err.println("[OMEGA] Écriture de la configuration impossible : " + e);
        }
    }

    /** Reborne tous les champs dans leurs plages valides, en place. */
    public void clamp() {
        bounceCount = clampInt(bounceCount, MIN_BOUNCES, MAX_BOUNCES);
        samplesPerPixel = clampInt(samplesPerPixel, MIN_SAMPLES, MAX_SAMPLES);
        vramBudgetMb = clampInt(vramBudgetMb, MIN_VRAM_MB, MAX_VRAM_MB);
        debugView = clampInt(debugView, 0, MAX_DEBUG_VIEW);
        denoiserIterations = clampInt(denoiserIterations, MIN_DENOISER_ITERATIONS, MAX_DENOISER_ITERATIONS);
        sunIntensity = clampFloat(sunIntensity, MIN_SUN_INTENSITY, MAX_SUN_INTENSITY);
        blockLightIntensity = clampFloat(blockLightIntensity, MIN_BLOCK_LIGHT, MAX_BLOCK_LIGHT);
        emissiveIntensity = clampFloat(emissiveIntensity, MIN_EMISSIVE, MAX_EMISSIVE);
        renderScale = clampFloat(renderScale, MIN_RENDER_SCALE, MAX_RENDER_SCALE);
        fsrSharpness = clampFloat(fsrSharpness, MIN_FSR_SHARPNESS, MAX_FSR_SHARPNESS);
        if (upscaler < UPSCALER_BILINEAR || upscaler > UPSCALER_DLSS) {
            upscaler = UPSCALER_FSR1;
        }
        sunElevation = clampFloat(sunElevation, 5.0f, 89.0f);
        sunAzimuth = normalizeDegrees(sunAzimuth);
    }

    /** Direction de la lumière locale dérivée des réglages, normalisée et pointant de la surface vers le soleil. */
    public float[] sunDirection() {
        final double elevation = Math.toRadians(sunElevation);
        final double azimuth = Math.toRadians(sunAzimuth);
        final double horizontal = Math.cos(elevation);
        return new float[] {
            (float) (horizontal * Math.sin(azimuth)),
            (float) Math.sin(elevation),
            (float) (horizontal * Math.cos(azimuth))
        };
    }

    private static int clampInt(final int value, final int lo, final int hi) {
        return Math.max(lo, Math.min(hi, value));
    }

    private static float clampFloat(final float value, final float lo, final float hi) {
        if (Float.isNaN(value)) {
            return lo;
        }
        return Math.max(lo, Math.min(hi, value));
    }

    private static float normalizeDegrees(final float degrees) {
        if (Float.isNaN(degrees)) {
            return 0.0f;
        }
        final float wrapped = degrees % 360.0f;
        return wrapped < 0.0f ? wrapped + 360.0f : wrapped;
    }
}
