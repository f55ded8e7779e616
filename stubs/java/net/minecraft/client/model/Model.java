// Remplaçant (stubs/) de net.minecraft.client.model.Model du jeu : un modèle et la racine de ses parties.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class Model<S> {
    private final ModelPart root;

    public Model(ModelPart root) { this.root = root; }

    public ModelPart root() { return root; }
}
