// Remplaçant (stubs/) de net.minecraft.client.gui.components.AbstractSliderButton du jeu : une valeur
// dans 0..1, posée par la position d'un clic ou d'un glissé (4 pixels de marge de chaque côté).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override public void onClick(double mx, double my) { setValueFromMouse(mx); }

    @Override public void onDrag(double mx, double my) { setValueFromMouse(mx); }

    private void setValueFromMouse(double mx) {
        value = Math.clamp((mx - (getX() + 4)) / (width - 8), 0.0, 1.0);
        applyValue();
        updateMessage();
    }
}
