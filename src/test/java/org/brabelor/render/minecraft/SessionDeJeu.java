package org.brabelor.render.minecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Lance le jeu de remplacement avec le mod par son lanceur, dans une JVM à part et un dossier de jeu
 * donné, et garde tout ce qu'il écrit. Quand une ligne contient le déclencheur, les lignes à taper
 * sont envoyées sur son entrée standard.
 */
final class SessionDeJeu {
    private SessionDeJeu() {}

    static List<String> jouer(Path dossier, Map<String, String> env, String declencheur, String... aTaper)
            throws IOException, InterruptedException {
        List<String> commande = new ArrayList<>();
        commande.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        commande.addAll(Arrays.asList(System.getProperty("jeu.jvm").trim().split("\\s+")));
        commande.addAll(List.of("-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.knot.KnotClient"));
        ProcessBuilder pb = new ProcessBuilder(commande).directory(dossier.toFile()).redirectErrorStream(true);
        pb.environment().putAll(env);
        Process jeu = pb.start();
        List<String> lignes = new ArrayList<>();
        try (Writer entree = new OutputStreamWriter(jeu.getOutputStream(), StandardCharsets.UTF_8);
             BufferedReader sortie = new BufferedReader(new InputStreamReader(jeu.getInputStream(), StandardCharsets.UTF_8))) {
            for (String ligne; (ligne = sortie.readLine()) != null; ) {
                lignes.add(ligne);
                if (declencheur != null && ligne.contains(declencheur)) {
                    for (String t : aTaper) entree.write(t + "\n");
                    entree.flush();
                }
            }
        }
        if (!jeu.waitFor(120, TimeUnit.SECONDS)) jeu.destroyForcibly();
        return lignes;
    }

    /** Chaque morceau doit paraître dans le journal. */
    static void voit(String journal, String... morceaux) {
        for (String m : morceaux) assertTrue(journal.contains(m), "absent du journal : " + m);
    }
}
