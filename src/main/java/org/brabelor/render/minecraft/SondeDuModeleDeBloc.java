/*
 * Counts diagnostic events from block-model rendering hooks and reports them in batches. Every
 * recording method returns at once unless ARMEE is true; ARMEE is read from the environment once,
 * when the class initializes, so changing the variable takes effect only on a restart. The hooks
 * increment plain static counters, and rapport formats them all into one line and zeroes them, so
 * each report covers only the interval since the previous one. The first observer call also prints
 * a one-off description of its arguments.
 */
package org.brabelor.render.minecraft;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sonde de diagnostic du rendu des modèles de bloc.
 *
 * <p>Inerte sauf si la variable d'environnement {@code OMEGA_SONDE_BLOCK_DISPLAY} vaut {@code 1}.</p>
 */
public final class SondeDuModeleDeBloc {

    private SondeDuModeleDeBloc() {}

    /** Vrai si la sonde est armée — inerte sauf demande explicite. */
    public static final boolean ARMEE = "1".equals(System.getenv("OMEGA_SONDE_BLOCK_DISPLAY"));

    // --- Appels à BlockModelRenderState.submit ---
    private static int appels = 0;
    private static int appelsVides = 0;
    /**
     * rapport never resets this flag, so the first-call description prints once per process.
     */
    private static boolean premierDit = false;

    private static int partiesNulles = 0;
    private static int partiesVides = 0;
    private static int avecRendeurSpecial = 0;

    // --- Le crochet du mod ---
    private static int appelsDuCrochet = 0;

    /** Compte un appel du crochet du mod. */
    public static void crochetAppele() {
        if (!ARMEE) return;
        appelsDuCrochet++;
    }

    /** Compte un passage au point d'invocation de {@code submitBlockModel}. */
    public static void appelSurLePointDInvocation() {
        if (!ARMEE) return;
        appelsAuPointDInvocation++;
    }

    /**
     * Declared after the method that uses it; static fields may be referenced from method bodies
     * regardless of declaration order.
     */
    private static int appelsAuPointDInvocation = 0;

    /** Compte un passage au site de {@code submitSpecialRenderer}. */
    public static void appelDuRendeurSpecial() {
        if (!ARMEE) return;
        appelsDuRendeurSpecial++;
    }

    private static int appelsDuRendeurSpecial = 0;

    /** Compte un appel à {@code setupModel} et ses retours nuls. */
    public static void allocationDesParties(final List<?> rendue) {
        if (!ARMEE) return;
        allocations++;
        // A null result is counted in both fields, so allocationsNulles never exceeds allocations.
        if (rendue == null) allocationsNulles++;
    }

    private static int allocations = 0;
    private static int allocationsNulles = 0;
    // Noms des classes de collecteurs observés, dans l'ordre d'apparition.
    private static final Set<String> collecteurs = new LinkedHashSet<>();

    /**
     * Observe un appel à {@code BlockModelRenderState.submit} ; le premier appel est décrit sur stdout.
     */
    public static void observer(final boolean estVide, final Object collecteur, final List<?> parties,
            final Object rendeurSpecial) {
        if (!ARMEE) return;
        appels++;
        if (estVide) appelsVides++;
        // Null and empty are counted exclusively, so partiesNulles plus partiesVides never exceeds
        // appels.
        if (parties == null) partiesNulles++;
        else if (parties.isEmpty()) partiesVides++;
        if (rendeurSpecial != null) avecRendeurSpecial++;
        // The LinkedHashSet drops repeated class names and keeps first-seen order; rapport does
        // not clear it, so it lists every class observed since startup.
        if (collecteur != null) collecteurs.add(collecteur.getClass().getName());
        if (!premierDit) {
            premierDit = true;
            System.out.println(
                    "[OMEGA] Sonde du modele de bloc : PREMIER appel — isEmpty=" + estVide
                            + ", modelParts="
                            + (parties == null ? "NUL" : parties.size() + " partie(s)")
                            + ", specialRenderer="
                            + (rendeurSpecial == null ? "null"
                                    : rendeurSpecial.getClass().getName())
                            + ", collecteur="
                            + (collecteur == null ? "null" : collecteur.getClass().getName()));
        }
    }

    /**
     * Construit le rapport des compteurs puis les remet à zéro ; renvoie null si la sonde est inerte.
     */
    public static String rapport() {
        if (!ARMEE) return null;
        String r = "[OMEGA] Sonde du modele de bloc : " + appels +
                " appel(s) a BlockModelRenderState.submit — isEmpty vrai " + appelsVides +
                " fois, modelParts NUL " + partiesNulles + " fois, modelParts VIDE " + partiesVides +
                " fois, specialRenderer pose " + avecRendeurSpecial +
                " fois. Point d'invocation de submitBlockModel ATTEINT " + appelsAuPointDInvocation +
                " fois, site submitSpecialRenderer ATTEINT " + appelsDuRendeurSpecial +
                " fois. Crochet du mod appele " + appelsDuCrochet + " fois. setupModel appele " + allocations +
                " fois (dont " + allocationsNulles + " retours nuls). Collecteur(s) : " +
                (collecteurs.isEmpty() ? "aucun observe" : collecteurs) + ".";
        // Every counter is zeroed here, but collecteurs and premierDit are kept.
        appels = 0; appelsVides = 0; partiesNulles = 0; partiesVides = 0; avecRendeurSpecial = 0; appelsDuCrochet = 0; appelsAuPointDInvocation = 0; appelsDuRendeurSpecial = 0;
        allocations = 0; allocationsNulles = 0;
        return r;
    }
}
