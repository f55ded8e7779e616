// Remplaçant (stubs/) de net.minecraft.client.renderer.texture.SpriteContents du jeu : l'image d'un
// sprite, ses niveaux de mip et, s'il est animé, ses images et leur durée (en ticks).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;

import net.minecraft.resources.Identifier;

public class SpriteContents {
    private final Identifier name;
    private final int width;
    private final int height;
    private final NativeImage originalImage;
    private final NativeImage[] byMipLevel;
    private final AnimatedTexture animatedTexture;

    public SpriteContents(Identifier name, int width, int height, NativeImage[] byMipLevel,
                          AnimatedTexture animatedTexture) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.originalImage = byMipLevel[0];
        this.byMipLevel = byMipLevel;
        this.animatedTexture = animatedTexture;
    }

    public Identifier name() { return name; }

    public int width() { return width; }

    public int height() { return height; }

    public boolean isAnimated() { return animatedTexture != null; }

    /**
     * This only stores its frames and settings, whereas the game's AnimatedTexture also builds the
     * ticker that steps through the frames and uploads them.
     */
    public static final class AnimatedTexture {
        private final List<FrameInfo> frames;
        private final int frameRowSize;
        private final boolean interpolateFrames;

        public AnimatedTexture(List<FrameInfo> frames, int frameRowSize, boolean interpolateFrames) {
            this.frames = frames;
            this.frameRowSize = frameRowSize;
            this.interpolateFrames = interpolateFrames;
        }
    }

    public static final class FrameInfo {
        private final int index;
        private final int time;

        public FrameInfo(int index, int time) {
            this.index = index;
            this.time = time;
        }
    }
}
