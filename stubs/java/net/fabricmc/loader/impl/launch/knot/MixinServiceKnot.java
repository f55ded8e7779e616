// Remplaçant (stubs/) du service Mixin de Fabric Loader : fournit à Mixin les classes et leur bytecode,
// la phase DEFAULT et le transformateur ; journal sur la console.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class MixinServiceKnot extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static IConsumer<Phase> versPhase;
    private static IMixinTransformerFactory fabrique;
    /** Le chargeur qui transforme, une fois créé. */
    static volatile ClassLoader chargeur;

    static void passerEnPhaseDefault() { versPhase.accept(Phase.DEFAULT); }

    static IMixinTransformer transformeur() { return fabrique.createTransformer(); }

    private static ClassLoader parent() { return MixinServiceKnot.class.getClassLoader(); }

    @Override public String getName() { return "Knot (remplaçant)"; }

    @Override public boolean isValid() { return true; }

    @Override public IClassProvider getClassProvider() { return this; }

    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override public ITransformerProvider getTransformerProvider() { return null; }

    @Override public IClassTracker getClassTracker() { return null; }

    @Override public IMixinAuditTrail getAuditTrail() { return null; }

    @Override public Collection<String> getPlatformAgents() { return List.of(); }

    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override public InputStream getResourceAsStream(String nom) { return parent().getResourceAsStream(nom); }

    @Override
    public void offer(IMixinInternal interne) {
        if (interne instanceof IMixinTransformerFactory f) fabrique = f;
        super.offer(interne);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void wire(Phase phase, IConsumer<Phase> consommateur) {
        super.wire(phase, consommateur);
        versPhase = consommateur;
    }

    @Override protected ILogger createLogger(String nom) { return new LoggerAdapterConsole(nom); }

    @Override public URL[] getClassPath() { return new URL[0]; }

    @Override public Class<?> findClass(String nom) throws ClassNotFoundException { return findClass(nom, false); }

    @Override
    public Class<?> findClass(String nom, boolean initialiser) throws ClassNotFoundException {
        // Before the transforming loader exists, classes come untransformed from the parent
        // loader; Fabric Loader's service always loads them through its own Knot loader.
        ClassLoader c = chargeur;
        return Class.forName(nom, initialiser, c != null ? c : parent());
    }

    @Override
    public Class<?> findAgentClass(String nom, boolean initialiser) throws ClassNotFoundException {
        return Class.forName(nom, initialiser, parent());
    }

    @Override
    public ClassNode getClassNode(String nom) throws ClassNotFoundException, IOException { return getClassNode(nom, true); }

    @Override
    public ClassNode getClassNode(String nom, boolean transformer) throws ClassNotFoundException, IOException {
        return getClassNode(nom, transformer, 0);
    }

    @Override
    public ClassNode getClassNode(String nom, boolean transformer, int drapeaux) throws ClassNotFoundException, IOException {
        // The transformer flag is ignored, so the bytes are always the parent loader's unmodified
        // class file; Fabric Loader's service passes the flag on when it fetches class bytes.
        try (InputStream in = parent().getResourceAsStream(nom.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(nom);
            ClassNode noeud = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(noeud, drapeaux);
            return noeud;
        }
    }
}
