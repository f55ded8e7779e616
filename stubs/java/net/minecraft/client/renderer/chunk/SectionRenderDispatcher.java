// Remplaçant (stubs/) de net.minecraft.client.renderer.chunk.SectionRenderDispatcher du jeu : ses
// emplacements de section, chacun occupé par une section (son nœud, SectionPos.asLong) à la fois.
package net.minecraft.client.renderer.chunk;

public final class SectionRenderDispatcher {
    private SectionRenderDispatcher() {}

    public static final class RenderSection {
        private volatile long sectionNode;
        private boolean dirty = true;
        private SectionCompiler.Results compiled;

        public RenderSection(long sectionNode) { this.sectionNode = sectionNode; }

        public long getSectionNode() { return sectionNode; }

        /** L'emplacement change d'occupant : la nouvelle section est à compiler. */
        public void setSectionNode(long sectionNode) {
            this.sectionNode = sectionNode;
            this.dirty = true;
        }

        public boolean isDirty() { return dirty; }

        public void setDirty() { dirty = true; }

        public SectionCompiler.Results compiled() { return compiled; }

        public void setCompiled(SectionCompiler.Results results) {
            compiled = results;
            dirty = false;
        }
    }
}
