// Remplaçant (stubs/) du lanceur client de Fabric Loader (sa classe principale) : démarre la vraie
// bibliothèque Mixin par un service minimal, ajoute les configurations de mixins que nomment les
// fabric.mod.json, passe en côté CLIENT et en phase DEFAULT, puis charge le jeu de remplacement et les
// mods par un chargeur qui fait passer leurs classes par le transformateur de Mixin, et lance le jeu.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class KnotClient {
    private KnotClient() {}

    private static KnotClassLoader chargeur;

    public static void main(String[] args) throws Throwable {
        preparer().loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Démarre Mixin une fois et rend le chargeur qui transforme les classes du jeu et des mods. */
    public static synchronized ClassLoader preparer() throws Exception {
        if (chargeur != null) return chargeur;
        // GLFWNativeWin32 de LWJGL est pointé sur le remplaçant de la partie Win32 de GLFW.
        URL glfw = KnotClient.class.getResource("/natives/glfw-win32-remplacant.so");
        if (glfw != null && System.getProperty("org.lwjgl.glfw.libname") == null) {
            System.setProperty("org.lwjgl.glfw.libname", Path.of(glfw.toURI()).toString());
        }
        // OMEGA_STANDIN_RAY_TRACING=1 : le VK de LWJGL est pointé sur le remplaçant d'une carte à ray tracing.
        URL vulkan = KnotClient.class.getResource("/natives/vulkan-ray-tracing-remplacant.so");
        if (vulkan != null && "1".equals(System.getenv("OMEGA_STANDIN_RAY_TRACING"))) {
            System.setProperty("org.lwjgl.vulkan.libname", Path.of(vulkan.toURI()).toString());
        }
        System.setProperty("mixin.service", MixinServiceKnot.class.getName());
        MixinBootstrap.init();
        for (URL url : Collections.list(KnotClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinServiceKnot.passerEnPhaseDefault();
        chargeur = new KnotClassLoader(MixinServiceKnot.transformeur(), KnotClient.class.getClassLoader());
        MixinServiceKnot.chargeur = chargeur;
        Thread.currentThread().setContextClassLoader(chargeur);
        return chargeur;
    }
}
