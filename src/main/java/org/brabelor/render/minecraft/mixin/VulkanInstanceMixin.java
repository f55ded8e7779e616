package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.vulkan.VulkanInstance;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK11;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkExtensionProperties;
import org.brabelor.render.minecraft.OmegaDlssBridge;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Élève la version d'API de l'instance Vulkan de Minecraft en 1.3 quand le
 * chargeur le permet, et y ajoute les extensions d'instance demandées par le
 * SDK DLSS.
 */
@Mixin(value = VulkanInstance.class, remap = false)
public class VulkanInstanceMixin {

    private static boolean omega$announced = false;

    @Shadow
    @Final
    private Set<String> enabledExtensions;

    /**
     * Modifie l'argument {@code 0} de {@code apiVersion(int)} et le force en
     * 1.3. Si le chargeur Vulkan n'atteint pas cette version, on laisse la
     * version d'origine intacte.
     */
    @ModifyArg(method = "<init>(IZZ)V", at = @At(value = "INVOKE", target = "Lorg/lwjgl/vulkan/VkApplicationInfo;apiVersion(I)Lorg/lwjgl/vulkan/VkApplicationInfo;"), index = 0)
    private int omega$raiseApiVersion(final int original) {
        omega$addDlssInstanceExtensions();
        // Un chargeur antérieur à la 1.3 ne peut pas fournir une instance 1.3 :
        // on garde alors la version demandée par Minecraft.
        final int loaderVersion = omega$loaderVersion();
        if (loaderVersion < VK13.VK_API_VERSION_1_3) {
            if (!omega$announced) {
                omega$announced = true;
                System.out.println("[OMEGA] Chargeur Vulkan en "
                        + VK10.VK_VERSION_MAJOR(loaderVersion) + "."
                        + VK10.VK_VERSION_MINOR(loaderVersion)
                        + " : instance laissée telle quelle, le mod restera inactif.");
            }
            return original;
        }
        if (!omega$announced) {
            omega$announced = true;
            System.out.println("[OMEGA] Instance Vulkan de Minecraft élevée en 1.3 (SPIR-V 1.6, "
                    + "barrières de synchronisation 2, rendu dynamique).");
        }
        return VK13.VK_API_VERSION_1_3;
    }

    /**
     * Ajoute aux extensions de l'instance celles que
     * {@link OmegaDlssBridge#instanceExtensions()} demande et que le chargeur
     * annonce.
     */
    private void omega$addDlssInstanceExtensions() {
        if (!OmegaDlssBridge.preinit()) {
            return;
        }
        final List<String> wanted = OmegaDlssBridge.instanceExtensions();
        if (wanted.isEmpty()) {
            return;
        }
        final Set<String> available = omega$availableInstanceExtensions();
        final List<String> added = new ArrayList<>();
        for (String name : wanted) {
            if (available.contains(name) && enabledExtensions.add(name)) {
                added.add(name);
            }
        }
        System.out.println("[OMEGA] DLSS : " + added.size() + " extension(s) d'instance ajoutée(s)"
                + (added.isEmpty() ? " (déjà présentes ou indisponibles)." : " " + added + "."));
    }

    private static Set<String> omega$availableInstanceExtensions() {
        final Set<String> names = new HashSet<>();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer count = stack.mallocInt(1);
            if (VK10.vkEnumerateInstanceExtensionProperties((ByteBuffer) null, count, null) != VK10.VK_SUCCESS
                    || count.get(0) == 0) {
                return names;
            }
            final VkExtensionProperties.Buffer props = VkExtensionProperties.malloc(count.get(0), stack);
            if (VK10.vkEnumerateInstanceExtensionProperties((ByteBuffer) null, count, props) != VK10.VK_SUCCESS) {
                return names;
            }
            for (VkExtensionProperties p : props) {
                names.add(p.extensionNameString());
            }
        } catch (Throwable ignored) {
            // Énumération impossible : aucun ajout.
        }
        return names;
    }

    private static int omega$loaderVersion() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer version = stack.mallocInt(1);
            if (VK11.vkEnumerateInstanceVersion(version) != VK10.VK_SUCCESS) {
                return VK10.VK_API_VERSION_1_0;
            }
            return version.get(0);
        } catch (Throwable ignored) {
            return VK10.VK_API_VERSION_1_0;
        }
    }
}
