package org.brabelor.render.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.brabelor.render.minecraft.RenderHook;
import org.brabelor.render.minecraft.ffi.CapabilitiesStruct;

/**
 * The Project OMEGA configuration panel, organised in tabs.
 *
 * <p>Options the current engine cannot honour are greyed out, and their tooltip says why.
 */
public class OmegaConfigScreen extends Screen {
    private static final int ROW_HEIGHT = 22;
    private static final int WIDGET_WIDTH = 300;
    private static final int TAB_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 58;
    private static final int FOOTER_HEIGHT = 46;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0xFF9E9E9E;
    private static final int COLOR_OK = 0xFF7ED07E;
    private static final int COLOR_WARN = 0xFFE8C170;
    /** Labels of the diagnostic views, indexed by {@link OmegaConfig#debugView}. */
    private static final String[] DEBUG_VIEW_NAMES = {"Rendu normal", "Albédo", "Normales", "Coordonnées UV",
            "État du matériau", "Profondeur", "Atlas lié", "Table des géométries", "Variance",
            "Longueur d'historique", "Image brute (sans débruitage)"};

    private final OmegaConfig config;
    /** Fixed at open time: what the engine could do, before any toggle was touched. */
    private CapabilitiesStruct.Capabilities caps;
    /** Refreshed every frame — contrary to {@link #caps}, this one does move. */
    private CapabilitiesStruct.Capabilities liveCaps;

    private enum Tab {
        GENERAL("Général"),
        QUALITE("Qualité"),
        ECLAIRAGE("Éclairage"),
        AVANCE("Avancé");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /** Keeps the selected tab across open/close cycles. */
    private static Tab activeTab = Tab.GENERAL;

    /**
     * Pixels by which the tab's controls are shifted upwards, applied by {@link #mouseScrolled}.
     * The footer does not move: {@code Terminé} must stay visible.
     */
    private int scrollOffset = 0;
    private int contentHeight = 0;
    /** The tab's controls, recorded so that a scroll can move them. */
    private final List<AbstractWidget> scrollable = new ArrayList<>();

    public OmegaConfigScreen() {
        super(Component.literal("Project OMEGA"));
        this.config = OmegaConfigManager.get();
    }

    @Override
    protected void init() {
        this.caps = RenderHook.capabilities();
        this.liveCaps = caps;
        // `init` runs at every resize too, not only on tab change: we start from a clean pan.
        this.scrollable.clear();
        this.scrollOffset = 0;
        buildTabs();
        buildContent();
        buildFooter();
    }

    private void buildTabs() {
        Tab[] tabs = Tab.values();
        int tabWidth = Math.min(90, 320 / tabs.length);
        int totalWidth = tabWidth * tabs.length;
        int x = this.width / 2 - totalWidth / 2;
        int y = 34;

        for (Tab tab : tabs) {
            boolean active = (tab == activeTab);
            Component label = Component.literal(active ? "▸ " + tab.label : tab.label);
            Button b = Button.builder(label, btn -> {
                                if (activeTab == tab) return;
                                activeTab = tab;
                                rebuild();
                            })
                            .bounds(x, y, tabWidth - 2, TAB_HEIGHT)
                            .build();
            b.active = !active; // the active tab cannot be re-clicked: visual confirmation.
            addRenderableWidget(b);
            x += tabWidth;
        }
    }

    private void rebuild() {
        clearWidgets();
        this.scrollable.clear(); // must be cleared here too, not just in init(): we rebuild on each tab switch.
        this.scrollOffset = 0;
        buildTabs();
        buildContent();
        buildFooter();
    }

    private void buildContent() {
        int x = this.width / 2 - WIDGET_WIDTH / 2;
        int top = HEADER_HEIGHT;
        int y = top;

        switch (activeTab) {
            case GENERAL -> y = buildGeneral(x, y);
            case QUALITE -> y = buildQualite(x, y);
            case ECLAIRAGE -> y = buildEclairage(x, y);
            case AVANCE -> y = buildAvance(x, y);
        }
        this.contentHeight = y - top;
    }

    // ---------------------------------------------------------------------
    // Tab 1 — General: the presets and what runs.
    // ---------------------------------------------------------------------

    private int buildGeneral(int x, int y) {
        /* One button per preset. Clicking writes every value of the preset at once. */
        OmegaPreset[] presets = OmegaPreset.values();
        int presetWidth = WIDGET_WIDTH / presets.length;
        for (int i = 0; i < presets.length; i++) {
            OmegaPreset preset = presets[i];
            Button b = Button.builder(Component.literal(preset.label()), btn -> {
                                preset.applyTo(config, caps);
                                OmegaConfigManager.markDirty();
                                // The controls are rebuilt from the config just written.
                                rebuild();
                            })
                            .bounds(x + i * presetWidth, y, presetWidth - 2, TAB_HEIGHT)
                            .tooltip(Tooltip.create(Component.literal(preset.description())))
                            .build();
            addScrollable(b);
        }
        y += TAB_HEIGHT + 8;

        y = addRow(y, toggle(x, y, "Moteur de rendu",
                config.enabled, v -> config.enabled = v));

        /* The render scale is proposed as an integer percentage, 25 % to 100 %. */
        y = addRow(y, new IntSlider(x, y, "Résolution de rendu (%)",
                Math.round(config.renderScale * 100f), Math.round(OmegaConfig.MIN_RENDER_SCALE * 100f), 100,
                v -> config.renderScale = v / 100f) {
            @Override
            protected String valueLabel(int value) {
                /* Shows the resulting pixel size next to the percentage once the display size is known. */
                if (liveCaps == null || liveCaps.displayWidth() <= 0)
                    return value + " %";
                int w = Math.max(1, liveCaps.displayWidth() * value / 100);
                int h = Math.max(1, liveCaps.displayHeight() * value / 100);
                return value + " %  (" + w + "×" + h + ")";
            }
        });

        y = addRow(y, upscalerCycle(x, y));

        /* Frame generation needs the interpolation pipelines, the FSR 3.1 upscaler, and the engine
         * presenting its own frames (not the terrain replacement mode). The tooltip names the first
         * missing condition. */
        y = addRow(y, gated(
                toggle(x, y, "Génération d'images", config.frameGeneration,
                        v -> config.frameGeneration = v),
                    () -> caps.frameGeneration()
                            && !config.replaceMinecraftTerrain
                            && config.upscaler == OmegaConfig.UPSCALER_FSR3,
                    !caps.frameGeneration() ? "Indisponible : les pipelines d'interpolation n'ont "
                            + "pas pu être créés."
                            : config.replaceMinecraftTerrain
                            ? "Incompatible avec le remplacement du terrain : en composition, c'est "
                            + "Minecraft qui présente, et il ne présente qu'une image par frame."
                            : "Exige le suréchantillonneur FSR 3.1 : les huit passes d'interpolation "
                            + "consomment ses surfaces dilatées, que DLSS ne produit pas.",
                    "Double le nombre d'images affichées. Ajoute une frame entière de latence "
                            + "— c'est la définition du procédé, pas un défaut de réglage."
            ));

        return y;
    }

    // ---------------------------------------------------------------------
    // Tab 2 — Quality: the sliders a player knows how to move.
    // ---------------------------------------------------------------------

    private int buildQualite(int x, int y) {
        y = addRow(y, new IntSlider(x, y, "Rebonds",
                config.bounceCount, OmegaConfig.MIN_BOUNCES, OmegaConfig.MAX_BOUNCES, v -> config.bounceCount = v));

        y = addRow(y, new IntSlider(x, y, "Échantillons par pixel",
                config.samplesPerPixel, OmegaConfig.MIN_SAMPLES, OmegaConfig.MAX_SAMPLES,
                v -> config.samplesPerPixel = v));

        y = addRow(y, withTooltip(
                toggle(x, y, "Débruiteur", config.denoiser, v -> config.denoiser = v),
                "Indispensable à un échantillon par pixel. FSR 3.1 et DLSS l'exigent : "
                        + "sans lui, ils accumuleraient du bruit et se désactivent."));

        y = addRow(y, withTooltip(
                toggle(x, y, "Tonemap filmique (ACES)", config.acesTonemap, v -> config.acesTonemap = v),
                "Courbe des moteurs de production. Reinhard, l'autre choix, sature chaque "
                        + "canal separement : la couleur d'une source vive derive vers le blanc, "
                        + "et un coucher de soleil finit par ressembler a midi."));

        y = addRow(y, withTooltip(
                toggle(x, y, "Reflets sur l'eau et le verre", config.specular, v -> config.specular = v),
                "Réflexion de Fresnel sur les surfaces TRANSLUCIDES : l'eau renvoie le ciel, le "
                        + "soleil et la rive, d'autant plus qu'on la regarde de loin. Sans elle, "
                        + "l'eau et le verre sont mats. Coûte jusqu'à trois rayons de plus. "
                        + "Les métaux — fer, or, cuivre, netherite — gardent leur reflet dans les "
                        + "deux cas : il n'est pas une option chez eux, c'est leur seule couleur."));

        y = addRow(y, new IntSlider(x, y, "Itérations du filtre",
                config.denoiserIterations, OmegaConfig.MIN_DENOISER_ITERATIONS, OmegaConfig.MAX_DENOISER_ITERATIONS,
                v -> config.denoiserIterations = v));

        y = addRow(y, withTooltip(
                toggle(x, y, "Accumulation temporelle", config.accumulation, v -> config.accumulation = v),
                "Sans effet quand le débruiteur est actif : celui-ci intègre déjà "
                        + "dans le temps."));

        /* Stepped as an integer in tenths: converted in onChange and in `initial`. */
        y = addRow(y, new IntSlider(x, y, "Netteté FSR (×10, 0 = max)",
                Math.round(config.fsrSharpness * 10f), 0, Math.round(OmegaConfig.MAX_FSR_SHARPNESS * 10f),
                v -> config.fsrSharpness = v / 10f));

        return y;
    }

    // ---------------------------------------------------------------------
    // Tab 3 — Lighting: the sun.
    // ---------------------------------------------------------------------

    private int buildEclairage(int x, int y) {
        y = addRow(y, withTooltip(
                toggle(x, y, "Soleil suit l'heure du jeu",
                        config.sunFollowsGameTime, v -> config.sunFollowsGameTime = v),
                "Seule façon d'avoir une nuit : l'élévation manuelle est bornée au-dessus "
                        + "de l'horizon."));

        y = addRow(y, new IntSlider(x, y, "Élévation du soleil (°)",
                Math.round(config.sunElevation), 0, 90, v -> config.sunElevation = v));

        y = addRow(y, new IntSlider(x, y, "Azimut du soleil (°)",
                Math.round(config.sunAzimuth), 0, 359, v -> config.sunAzimuth = v));

        y = addRow(y, new IntSlider(x, y, "Intensité du soleil (×10)",
                Math.round(config.sunIntensity * 10f), 0, Math.round(OmegaConfig.MAX_SUN_INTENSITY * 10f),
                v -> config.sunIntensity = v / 10f));

        y = addRow(y, withTooltip(
                new IntSlider(x, y, "Sources émissives (×10)",
                        Math.round(config.emissiveIntensity * 10f), 0, Math.round(OmegaConfig.MAX_EMISSIVE * 10f),
                        v -> config.emissiveIntensity = v / 10f),
                "Torches et lave échantillonnées par le path tracer : atténuation en "
                        + "1/d², ombres portées, pénombre."));

        return addRow(y, withTooltip(
                new IntSlider(x, y, "Lightmap de repli (×10)",
                        Math.round(config.blockLightIntensity * 10f), 0, Math.round(OmegaConfig.MAX_BLOCK_LIGHT * 10f),
                        v -> config.blockLightIntensity = v / 10f),
                "Ignorée dès que les sources émissives sont non nulles : les deux "
                        + "décrivent la même lumière, et les additionner la compterait deux fois."));
    }

    // ---------------------------------------------------------------------
    // Tab 4 — Advanced: everything else.
    // ---------------------------------------------------------------------

    private int buildAvance(int x, int y) {
        y = addRow(y, vramSlider(x, y));

        /* Conditional on the shared device, not on `config.replaceMinecraftTerrain`. */
        y = addRow(y, gated(
                toggle(x, y, "Remplacer le terrain de Minecraft", config.replaceMinecraftTerrain,
                        v -> config.replaceMinecraftTerrain = v),
                caps::sharedDevice,
                "Exige que Minecraft rende en Vulkan : Options ▸ Graphismes ▸ API graphique.",
                "Minecraft cesse de dessiner son terrain et le moteur compose le sien. "
                        + "Créatures, particules, ATH et objet en main restent en place. "
                        + "Expérimental."));

        y = addRow(y, withTooltip(
                new IntSlider(x, y, "Vue de diagnostic", config.debugView, 0, OmegaConfig.MAX_DEBUG_VIEW,
                        v -> config.debugView = v) {
                    @Override
                    protected String valueLabel(int value) {
                        return DEBUG_VIEW_NAMES[Math.min(value, DEBUG_VIEW_NAMES.length - 1)];
                    }
                },
                "Toute vue autre que « Rendu normal » désactive le débruiteur, donc aussi les "
                        + "suréchantillonneurs temporels. Le moteur l'annonce dans la console."));

        return y;
    }

    /**
     * Cycles {@link OmegaConfig#upscaler}.
     *
     * <p>Only the modes this GPU supports are offered. A saved mode that this system cannot run
     * is shown as unavailable until the player cycles away from it.
     */
    private Button upscalerCycle(int x, int y) {
        /* An unsupported saved value is kept as an extra entry rather than rewritten: we do not
         * modify `config.upscaler` while the player has not touched the button. */
        List<Integer> values = new ArrayList<>();
        List<String> names = new ArrayList<>();
        values.add(OmegaConfig.UPSCALER_BILINEAR);
        names.add("Bilinéaire");
        values.add(OmegaConfig.UPSCALER_FSR1);
        names.add("FSR 1 (spatial)");
        if (caps.fsr3()) {
            values.add(OmegaConfig.UPSCALER_FSR3);
            names.add("FSR 3.1 (temporel)");
        }
        if (caps.dlss()) {
            values.add(OmegaConfig.UPSCALER_DLSS);
            names.add("DLSS (NVIDIA)");
        }

        int index = values.indexOf(config.upscaler);
        final boolean unknown = (index < 0);
        if (unknown) {
            values.add(config.upscaler);
            names.add("indisponible sur cette carte");
            index = values.size() - 1;
        }

        final int[] state = {index};

        final Button[] self = new Button[1];
        self[0] = Button.builder(
                        Component.literal("Suréchantillonneur : " + names.get(state[0])),
                        b -> {
                            state[0] = (state[0] + 1) % (unknown ? values.size() - 1 : values.size());
                            self[0].setMessage(Component.literal("Suréchantillonneur : " + names.get(state[0])));
                            config.upscaler = values.get(state[0]);
                            OmegaConfigManager.markDirty();
                            // The frame generation gate depends on the upscaler.
                            rebuild();
                        })
                .bounds(x, y, WIDGET_WIDTH, TAB_HEIGHT)
                .build();

        StringBuilder why = new StringBuilder(
                "Mesuré sur le banc de ce moteur : FSR 3.1 devance DLSS, et les deux devancent FSR 1.");
        if (!caps.fsr3())
            why.append("\nFSR 3.1 indisponible : images de stockage sans format non supportées.");
        if (!caps.dlss())
            why.append("\nDLSS indisponible : binaires NVIDIA absents (OMEGA_STREAMLINE_DIR) "
                    + "ou carte non compatible.");
        self[0].setTooltip(Tooltip.create(Component.literal(why.toString())));
        return self[0];
    }

    private AbstractWidget vramSlider(int x, int y) {
        /* The ceiling is the card's total VRAM, capped at 16384 Mio; when the total is not known yet,
         * the cap alone applies. */
        int hardMax = caps.vramTotalMb() > 0
                ? Math.min(OmegaConfig.MAX_VRAM_MB, caps.vramTotalMb()) : OmegaConfig.MAX_VRAM_MB;
        int max = Math.max(256, hardMax);

        return withTooltip(
                new IntSlider(x, y, "Budget VRAM de la scène (Mio)",
                        Math.min(config.vramBudgetMb, max), OmegaConfig.MIN_VRAM_MB, max,
                        v -> config.vramBudgetMb = v),
                caps.vramTotalMb() > 0
                        ? "Carte détectée : " + caps.vramTotalMb()
                        + " Mio. Minecraft, ses textures et le système occupent le reste "
                        + "— un budget calculé sur la mémoire totale provoquerait des "
                        + "évictions permanentes."
                        : "Mémoire de la carte inconnue : le moteur n'est pas encore initialisé.");
    }

    /**
     * Disables a control whose gate does not open, and puts the reason in its tooltip; otherwise the
     * tooltip carries the description.
     */
    private AbstractWidget gated(AbstractWidget widget, BooleanSupplier available,
                                 String reasonWhenUnavailable, String description) {
        boolean ok = available.getAsBoolean();
        widget.active = ok;
        widget.setTooltip(Tooltip.create(Component.literal(ok ? description : reasonWhenUnavailable)));
        return widget;
    }

    private AbstractWidget withTooltip(AbstractWidget widget, String text) {
        widget.setTooltip(Tooltip.create(Component.literal(text)));
        return widget;
    }

    /**
     * Adds a control to the tab's pan and returns the y of the next row, {@link #ROW_HEIGHT} lower.
     */
    private int addRow(int y, AbstractWidget widget) {
        addScrollable(widget);
        return y + ROW_HEIGHT;
    }

    /**
     * Records the control as subject to scrolling, then hands it to the {@link Screen}.
     */
    private void addScrollable(AbstractWidget widget) {
        scrollable.add(widget);
        addRenderableWidget(widget);
    }

    private void buildFooter() {
        addRenderableWidget(Button.builder(Component.literal("Terminé"), b -> onClose())
                .bounds(this.width / 2 - 60, this.height - 26, 120, 20)
                .build());
    }

    /** How much content exceeds the visible strip, pixels. Zero if everything fits. */
    private int overflow() {
        int visible = height - HEADER_HEIGHT - FOOTER_HEIGHT;
        return Math.max(0, contentHeight - visible);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int max = overflow();
        if (max <= 0) {
            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }

        int previous = scrollOffset;
        scrollOffset = Math.max(-max, Math.min(0, scrollOffset + (int) (deltaY * ROW_HEIGHT)));

        int delta = scrollOffset - previous;
        if (delta == 0)
            return true;

        /* Moved exactly the amount the offset moved, which can be less than one notch at the ends.
         * The footer is not part of `scrollable` and stays in place. */
        for (AbstractWidget w : scrollable) {
            w.setY(w.getY() + delta);
        }

        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics,
                                   int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Re-read live: the engine may start after this screen is open.
        this.liveCaps = RenderHook.capabilities();

        centered(graphics, "PROJECT OMEGA", 10, COLOR_TITLE);
        String device = liveCaps.deviceName().isEmpty()
                        ? "Moteur non initialisé"
                        : liveCaps.deviceName()
                                  + (liveCaps.vramTotalMb() > 0 ? "  ·  " + liveCaps.vramTotalMb() + " Mio" : "");
        centered(graphics, device, 24, COLOR_DIM);

        /* Scrolling is only announced when it is possible. */
        if (overflow() > 0)
            centered(graphics, "molette pour faire défiler", this.height - FOOTER_HEIGHT - 12, COLOR_DIM);

        drawStatusLine(graphics);
    }

    private void centered(GuiGraphicsExtractor graphics, String text, int y, int color) {
        int w = this.font.width(text);
        graphics.text(this.font, text, this.width / 2 - w / 2, y, color);
    }

    /**
     * The status lines above the footer: either a warning that the engine is inactive, or the render
     * and display resolutions, instance count, GPU timings and VRAM use of the running engine.
     */
    private void drawStatusLine(GuiGraphicsExtractor graphics) {
        int y = this.height - FOOTER_HEIGHT + 2;

        if (!liveCaps.engineRunning()) {
            centered(graphics, "Moteur inactif — Minecraft rend seul", y, COLOR_WARN);
            return;
        }

        StringBuilder etat = new StringBuilder();
        etat.append(liveCaps.renderWidth()).append('×').append(liveCaps.renderHeight());
        if (liveCaps.renderWidth() != liveCaps.displayWidth())
            etat.append(" → ").append(liveCaps.displayWidth()).append('×').append(liveCaps.displayHeight());
        etat.append("  ·  ").append(liveCaps.tlasInstances()).append(" instances");
        if (liveCaps.gpuFrameMs() > 0f) {
            etat.append(String.format("  ·  %.1f ms GPU", liveCaps.gpuFrameMs()));
            if (liveCaps.upscaleMs() > 0f)
                etat.append(String.format("  ·  dont %.1f ms d'upscale (%.0f %%)",
                        liveCaps.upscaleMs(), 100f * liveCaps.upscaleMs() / liveCaps.gpuFrameMs()));
        }
        centered(graphics, etat.toString(), y, COLOR_OK);

        StringBuilder second = new StringBuilder();
        second.append("Scène ").append(liveCaps.vramSceneMb())
                .append(" / ").append(liveCaps.vramBudgetMb()).append(" Mio");
        second.append(liveCaps.sharedDevice()
                ? "  ·  périphérique de Minecraft" : "  ·  périphérique propre");
        if (liveCaps.validationActive())
            second.append("  ·  validation active");
        centered(graphics, second.toString(), y + 11, COLOR_DIM);
    }

    private Button toggle(int x, int y, String label, boolean initial, Consumer<Boolean> onChange) {
        final boolean[] state = {initial};
        final Button[] self = new Button[1];
        self[0] = Button.builder(toggleLabel(label, initial), b -> {
                            state[0] = !state[0];
                            self[0].setMessage(toggleLabel(label, state[0]));
                            onChange.accept(state[0]);
                            OmegaConfigManager.markDirty();
                        })
                        .bounds(x, y, WIDGET_WIDTH, TAB_HEIGHT)
                        .build();
        return self[0];
    }

    private static Component toggleLabel(String label, boolean state) {
        return Component.literal(label + " : " + (state ? "Activé" : "Désactivé"));
    }

    @Override
    public void onClose() {
        OmegaConfigManager.save();
        if (this.minecraft != null)
            this.minecraft.setScreenAndShow(null);
    }

    /** A slider row whose value is a bounded integer. */
    private static class IntSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer onChange;

        IntSlider(int x, int y, String label, int initial, int min, int max, IntConsumer onChange) {
            super(x, y, WIDGET_WIDTH, TAB_HEIGHT, Component.empty(),
                    (initial - min) / (double) Math.max(1, max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            updateMessage();
        }

        /** What is displayed rather than the raw value. */
        protected String valueLabel(int value) {
            return Integer.toString(value);
        }

        private int currentValue() {
            return min + (int) Math.round(value * (max - min));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + " : " + valueLabel(currentValue())));
        }

        @Override
        protected void applyValue() {
            onChange.accept(currentValue());
            OmegaConfigManager.markDirty();
        }
    }
}
