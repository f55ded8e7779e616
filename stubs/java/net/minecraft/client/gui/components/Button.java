// Remplaçant (stubs/) de net.minecraft.client.gui.components.Button du jeu : un clic lance son action.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress action;

    /**
     * This constructor takes no narration supplier, which the game's Button constructor requires
     * along with the press action.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public static Builder builder(Component message, OnPress action) { return new Builder(message, action); }

    @Override public void onClick(double mx, double my) { action.onPress(this); }

    @FunctionalInterface
    public interface OnPress { void onPress(Button bouton); }

    public static final class Builder {
        private final Component message;
        private final OnPress action;
        private int x, y, width = 150, height = 20;
        private Tooltip tooltip;

        private Builder(Component message, OnPress action) {
            this.message = message;
            this.action = action;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button b = new Button(x, y, width, height, message, action);
            b.setTooltip(tooltip);
            return b;
        }
    }
}
