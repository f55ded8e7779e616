// Remplaçant (stubs/) de net.minecraft.client.Minecraft du jeu. Au démarrage : fenêtre, instance et
// périphérique Vulkan (la carte à ray tracing de remplacement quand l'instance est réelle), points
// d'entrée des mods (Fabric), premier chargement des ressources (auditeurs, atlas des blocs). Puis 20
// ticks par seconde, un frame par tick : une ligne tapée sur l'entrée standard, touches, monde,
// END_CLIENT_TICK ; rendu du monde, de l'écran ouvert et présentation ; jusqu'à stop().
package net.minecraft.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuSurface;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vulkan.VulkanBackend;
import com.mojang.blaze3d.vulkan.VulkanDevice;
import com.mojang.blaze3d.vulkan.VulkanInstance;
import com.mojang.blaze3d.vulkan.VulkanPhysicalDevice;
import com.mojang.blaze3d.vulkan.VulkanQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.lwjgl.vulkan.VkDevice;

public final class Minecraft {
    private static final long NANOS_PAR_TICK = 50_000_000L;
    private static final int NIVEAUX_DE_MIP = 4;
    /** Touches que l'on peut taper par leur nom (codes GLFW). */
    private static final Map<String, Integer> TOUCHES = Map.ofEntries(Map.entry("ESCAPE", 256), Map.entry("ENTER", 257),
            Map.entry("F1", 290), Map.entry("F2", 291), Map.entry("F3", 292), Map.entry("F4", 293), Map.entry("F5", 294),
            Map.entry("F6", 295), Map.entry("F7", 296), Map.entry("F8", 297), Map.entry("F9", 298), Map.entry("F10", 299));

    private static Minecraft instance;

    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelExtractor;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Window window = new Window(854, 480, 2);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final GpuSurface surface = new GpuSurface();
    private final TextureAtlas atlasDesBlocs = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final ConcurrentLinkedQueue<String> lignes = new ConcurrentLinkedQueue<>();
    private ResourceManager ressources;
    private volatile boolean enMarche = true;

    public Minecraft() {
        instance = this;
        Blocks.bootstrap();
        System.out.println("[Jeu] Démarrage du client de remplacement (" + BuiltInRegistries.BLOCK.entries().size()
                + " blocs, fenêtre " + window.getWidth() + "x" + window.getHeight() + ").");
        VulkanInstance vulkan = new VulkanInstance(1 << 22 | 2 << 12, false, false);
        VulkanPhysicalDevice carte = vulkan.vkInstance() != null ? VulkanPhysicalDevice.premiere(vulkan.vkInstance())
                : new VulkanPhysicalDevice("Carte de remplacement (sans ray tracing)",
                        Set.of("VK_KHR_swapchain", "VK_KHR_dynamic_rendering", "VK_KHR_synchronization2"));
        VkDevice peripherique = new VulkanBackend().createDevice(new LinkedHashSet<>(List.of("VK_KHR_swapchain")), carte);
        RenderSystem.initRenderer(new GpuDevice(new VulkanDevice(vulkan, peripherique, VulkanQueue.premiere(peripherique))));
        gameRenderer = new GameRenderer(this);
        levelExtractor = new LevelRenderer(this);
        FabricLoader.getInstance().invokeClientEntrypoints();
        reloadResources();
        Thread lecteur = new Thread(this::lireLEntree, "Entrée standard");
        lecteur.setDaemon(true);
        lecteur.start();
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public ResourceManager getResourceManager() { return ressources; }

    public TextureAtlas atlasDesBlocs() { return atlasDesBlocs; }

    /**
     * Builds a new LevelStorageSource on every call, whereas the game creates one at startup and
     * returns that same instance.
     */
    public LevelStorageSource getLevelSource() {
        return new LevelStorageSource(FabricLoader.getInstance().getGameDir().resolve("saves"));
    }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this, getLevelSource()); }

    public void stop() { enMarche = false; }

    public void setScreenAndShow(Screen nouveau) {
        screen = nouveau;
        if (nouveau != null) nouveau.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        System.out.println("[Jeu] Écran : " + (nouveau == null ? "aucun" : nouveau.getClass().getSimpleName()) + ".");
    }

    /** Ouvre le monde : le joueur à l'apparition, un blaze, une torche au sol et un bloc affiché. */
    public void ouvrirLeMonde(String nom) {
        // No save is read: every call makes the same fixed level, and the name only appears in the
        // message, unlike the game, which loads the world from its save.
        level = new ClientLevel();
        player = new LocalPlayer(0.5, 6, 0.5);
        level.addEntity(player);
        level.addEntity(new Entity(EntityTypes.BLAZE, 3.5, 6, 6.5));
        level.addEntity(new ItemEntity(-1.5, 6, 3.5, new ItemStack(Items.TORCH)));
        level.addEntity(new Display.BlockDisplay(0.5, 7, 12.5, Blocks.GLOWSTONE.defaultBlockState()));
        levelExtractor.setLevel(level);
        System.out.println("[Jeu] Monde « " + nom + " » ouvert.");
    }

    /** Chargement des ressources : auditeurs des mods, puis l'atlas des blocs. */
    public void reloadResources() {
        // Runs to the end on the calling thread and returns nothing, while the game's resource
        // reload is asynchronous and hands back a future.
        Set<String> espaces = new LinkedHashSet<>(List.of("minecraft"));
        FabricLoader.getInstance().getAllMods().forEach(m -> espaces.add(m.getMetadata().getId()));
        ressources = new ResourceManager(espaces);
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).recharger(ressources);
        List<SpriteContents> sprites = new ArrayList<>();
        BuiltInRegistries.BLOCK.entries().forEach((id, bloc) -> {
            // Block textures are generated from each block's colour rather than read from resource
            // packs, and air gets no sprite.
            if (bloc != Blocks.AIR) sprites.add(sprite(LevelRenderer.nomDeSprite(bloc), bloc));
        });
        atlasDesBlocs.upload(SpriteLoader.stitch(sprites, NIVEAUX_DE_MIP));
        System.out.println("[Jeu] Ressources chargées : espaces de noms " + espaces + ".");
    }

    /** Une texture de remplacement : la couleur du bloc, en damier clair, une image de 16×16 par étape. */
    private static SpriteContents sprite(Identifier nom, Block bloc) {
        NativeImage[] mips = new NativeImage[NIVEAUX_DE_MIP + 1];
        for (int m = 0; m <= NIVEAUX_DE_MIP; m++) {
            NativeImage image = new NativeImage(16 >> m, (16 * bloc.images) >> m);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int etape = (y << m) / 16;
                    int eclat = (((x << m) / 4 + (y << m) / 4) % 2) * 24 + etape * 16;
                    int r = Math.min(255, (bloc.couleur >> 16 & 0xFF) + eclat);
                    int g = Math.min(255, (bloc.couleur >> 8 & 0xFF) + eclat);
                    int b = Math.min(255, (bloc.couleur & 0xFF) + eclat);
                    image.setPixelABGR(x, y, 0xFF000000 | b << 16 | g << 8 | r);
                }
            }
            mips[m] = image;
        }
        SpriteContents.AnimatedTexture animation = null;
        if (bloc.images > 1) {
            List<SpriteContents.FrameInfo> etapes = new ArrayList<>();
            for (int i = 0; i < bloc.images; i++) etapes.add(new SpriteContents.FrameInfo(i, bloc.fondu ? 10 : 4));
            animation = new SpriteContents.AnimatedTexture(etapes, 1, bloc.fondu);
        }
        return new SpriteContents(nom, 16, 16, mips, animation);
    }

    public void run() {
        long prochain = System.nanoTime();
        while (enMarche) {
            tick();
            if (!enMarche) break;
            if (level != null && player != null) gameRenderer.renderLevel(deltaTracker);
            if (screen != null) screen.extractRenderState(new GuiGraphicsExtractor(), -1, -1, 1f);
            surface.present();
            prochain += NANOS_PAR_TICK;
            LockSupport.parkNanos(prochain - System.nanoTime());
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        System.out.println("[Jeu] Client arrêté après " + surface.presentations() + " présentation(s).");
    }

    private void tick() {
        // Input comes from lines typed on standard input, which the game does not read; at most
        // one line runs per tick, so any extra lines wait for later ticks.
        String ligne = lignes.poll();
        if (ligne != null) executer(ligne.trim());
        if (level != null) level.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void lireLEntree() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String ligne; (ligne = r.readLine()) != null; ) lignes.add(ligne);
        } catch (IOException fin) {
            // Plus d'entrée : le jeu continue.
        }
    }

    /** key NOM, click X Y, drag X Y, scroll X Y QUANTITE, screen, reload, quit. */
    private void executer(String ligne) {
        if (ligne.isEmpty()) return;
        System.out.println("[Jeu] > " + ligne);
        String[] mots = ligne.split("\\s+");
        try {
            switch (mots[0]) {
                case "key" -> {
                    Integer code = TOUCHES.get(mots[1].toUpperCase());
                    if (code == null) System.out.println("[Jeu] Touche inconnue : " + mots[1]);
                    else if (screen != null) screen.keyPressed(code);
                    else keyMappings.stream().filter(k -> k.getKey() == code).forEach(KeyMapping::click);
                }
                case "click" -> { if (screen != null) screen.mouseClicked(Double.parseDouble(mots[1]), Double.parseDouble(mots[2])); }
                case "drag" -> { if (screen != null) screen.mouseDragged(Double.parseDouble(mots[1]), Double.parseDouble(mots[2])); }
                case "scroll" -> {
                    if (screen != null) screen.mouseScrolled(Double.parseDouble(mots[1]), Double.parseDouble(mots[2]), 0,
                            Double.parseDouble(mots[3]));
                }
                case "screen" -> decrireLEcran();
                case "reload" -> {
                    reloadResources();
                    levelExtractor.allChanged();
                }
                case "quit" -> stop();
                default -> System.out.println("[Jeu] Commande inconnue : " + mots[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("[Jeu] Ligne refusée (" + e + ") : " + ligne);
        }
    }

    private void decrireLEcran() {
        if (screen == null) {
            System.out.println("[Écran] aucun");
            return;
        }
        System.out.println("[Écran] " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height);
        GuiGraphicsExtractor dessin = new GuiGraphicsExtractor();
        screen.extractRenderState(dessin, -1, -1, 1f);
        for (GuiGraphicsExtractor.Texte t : dessin.textes()) {
            System.out.printf("[Écran] texte (%d,%d) #%08X : %s%n", t.x(), t.y(), t.couleur(), t.texte());
        }
        for (AbstractWidget w : screen.widgets()) {
            System.out.printf("[Écran] controle [%d,%d %dx%d] %s : %s%s%n", w.getX(), w.getY(), w.getWidth(), w.getHeight(),
                    w.active ? "actif" : "INACTIF", w.getMessage().getString(),
                    w.getTooltip() == null ? "" : " | infobulle : " + w.getTooltip().message().getString().replace('\n', ' '));
        }
    }
}
