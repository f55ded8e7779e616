// Remplaçant (stubs/) de net.minecraft.client.gui.screens.Screen du jeu : un écran, ses contrôles, les
// clics, glissés, molette et touches qu'il reçoit.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget glisse;

    protected Screen(Component title) { this.title = title; }

    /** Ouverture ou redimensionnement : le jeu donne sa taille à l'écran, qui se reconstruit. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() { widgets.clear(); }

    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    public void onClose() { minecraft.setScreenAndShow(null); }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) { return false; }

    /**
     * The click goes to the first active widget under the pointer whatever the mouse button, since
     * this stub takes no button argument.
     */
    public void mouseClicked(double mx, double my) {
        glisse = null;
        for (AbstractWidget w : widgets()) {
            if (w.active && w.isMouseOver(mx, my)) {
                glisse = w;
                w.onClick(mx, my);
                return;
            }
        }
    }

    public void mouseDragged(double mx, double my) {
        if (glisse != null) glisse.onDrag(mx, my);
    }

    public void keyPressed(int touche) {
        // Escape always closes the screen here, while the game's Screen closes on Escape only when
        // shouldCloseOnEsc() returns true.
        if (touche == KEY_ESCAPE) onClose();
    }

    /** Dessine le libellé de chaque contrôle, gris quand il est inactif. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) {
            graphics.text(font, w.getMessage().getString(), w.getX() + 4, w.getY() + 6, w.active ? -1 : -6250336);
        }
    }
}
