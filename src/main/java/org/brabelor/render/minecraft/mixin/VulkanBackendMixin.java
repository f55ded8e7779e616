package org.brabelor.render.minecraft.mixin;

import com.mojang.blaze3d.vulkan.VulkanBackend;
import com.mojang.blaze3d.vulkan.VulkanPhysicalDevice;
import com.mojang.blaze3d.vulkan.init.VulkanFeature;
import com.mojang.blaze3d.vulkan.init.VulkanPNextStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.KHRAccelerationStructure;
import org.lwjgl.vulkan.KHRRayQuery;
import org.lwjgl.vulkan.KHRRayTracingPipeline;
import org.lwjgl.vulkan.VK11;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkPhysicalDeviceAccelerationStructureFeaturesKHR;
import org.lwjgl.vulkan.VkPhysicalDeviceDynamicRenderingFeatures;
import org.lwjgl.vulkan.VkPhysicalDeviceFeatures;
import org.lwjgl.vulkan.VkPhysicalDeviceFeatures2;
import org.lwjgl.vulkan.VkPhysicalDeviceRayQueryFeaturesKHR;
import org.lwjgl.vulkan.VkPhysicalDeviceRayTracingPipelineFeaturesKHR;
import org.lwjgl.vulkan.VkPhysicalDeviceVulkan12Features;
import org.brabelor.render.minecraft.OmegaDlssBridge;
import org.brabelor.render.minecraft.OmegaVulkanBridge;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ajoute la pile de traçage de rayons au périphérique Vulkan que Minecraft
 * crée, juste avant sa création.
 *
 * <p>Si la configuration obligatoire n'est pas intégralement là (extension ou
 * fonctionnalité de périphérique manquante, listée en log), on n'ajoute rien à
 * la requête de périphérique et on appelle
 * {@link OmegaVulkanBridge#setRayTracingAvailable(boolean)} avec
 * {@code false} : Minecraft continue en Vulkan normal et le mod reste inactif.
 *
 * <p><b>DLSS</b> : on complète ce même point d'injection avec les extensions
 * de périphérique que {@link OmegaDlssBridge#deviceExtensions()} déclare
 * (hors {@code VK_EXT_buffer_device_address}), à condition que le
 * périphérique réel les annonce.
 */
@Mixin(value = VulkanBackend.class, remap = false)
public class VulkanBackendMixin {

    /** Extensions que le pipeline de traçage de rayons d'OMEGA requiert. */
    private static final List<String> OMEGA_RT_EXTENSIONS = List.of(
            "VK_KHR_acceleration_structure",
            "VK_KHR_ray_tracing_pipeline",
            "VK_KHR_deferred_host_operations",
            "VK_KHR_ray_query");

    /**
     * Avant la création du {@code VkDevice}, ajoute les extensions de rayons à
     * la liste que Minecraft va demander, après avoir vérifié qu'elles et leurs
     * fonctionnalités sont bien présentes sur le périphérique physique retenu.
     * Si quelque chose manque, OMEGA n'ajoute rien et laisse Minecraft tourner
     * en Vulkan normal.
     */
    @Inject(method = "createDevice(Ljava/util/Collection;Lcom/mojang/blaze3d/vulkan/VulkanPhysicalDevice;)Lorg/lwjgl/vulkan/VkDevice;", at = @At("HEAD"))
    private void omega$enableRayTracing(final Collection<String> extensions, final VulkanPhysicalDevice physical,
            final CallbackInfoReturnable<VkDevice> cir) {
        final Set<String> missing = physical.getMissingExtensions(OMEGA_RT_EXTENSIONS);
        if (!missing.isEmpty()) {
            System.out.println("[OMEGA] Ray tracing indisponible sur « " + physical.deviceName()
                    + " » : " + missing + ". Minecraft démarre normalement, le mod restera inactif.");
            OmegaVulkanBridge.setRayTracingAvailable(false);
            return;
        }
        // Les extensions peuvent être présentes tandis que leurs fonctionnalités
        // ne sont pas prises en charge. On interroge donc l'ensemble des
        // fonctionnalités nécessaires avant d'y toucher. Si une seule manque,
        // rien n'est ajouté : Minecraft démarre intact.
        final Set<String> missingFeatures = omega$missingFeatures(physical);
        if (!missingFeatures.isEmpty()) {
            System.out.println("[OMEGA] Fonctionnalités Vulkan manquantes sur « " + physical.deviceName()
                    + " » : " + missingFeatures + ". Minecraft démarre normalement, le mod restera inactif.");
            OmegaVulkanBridge.setRayTracingAvailable(false);
            return;
        }

        // Les extensions ne sont demandées qu'après avoir contrôlé que tout le
        // nécessaire est satisfait.
        extensions.addAll(OMEGA_RT_EXTENSIONS);

        // Structures pNext des fonctionnalités qui ne passent pas par le bloc
        // Vulkan 1.2 : accélération, pipeline de traçage de rayons, requête sur
        // rayon.
        final VulkanPNextStruct vk12 = VulkanBackend.VK12_FEATURES_STRUCT;
        final VulkanPNextStruct accel = new VulkanPNextStruct(
                KHRAccelerationStructure.VK_STRUCTURE_TYPE_PHYSICAL_DEVICE_ACCELERATION_STRUCTURE_FEATURES_KHR,
                VkPhysicalDeviceAccelerationStructureFeaturesKHR.SIZEOF);
        final VulkanPNextStruct rtPipeline = new VulkanPNextStruct(
                KHRRayTracingPipeline.VK_STRUCTURE_TYPE_PHYSICAL_DEVICE_RAY_TRACING_PIPELINE_FEATURES_KHR,
                VkPhysicalDeviceRayTracingPipelineFeaturesKHR.SIZEOF);
        final VulkanPNextStruct rayQuery = new VulkanPNextStruct(
                KHRRayQuery.VK_STRUCTURE_TYPE_PHYSICAL_DEVICE_RAY_QUERY_FEATURES_KHR,
                VkPhysicalDeviceRayQueryFeaturesKHR.SIZEOF);
        // Rendu dynamique.
        final VulkanPNextStruct dynRendering = new VulkanPNextStruct(
                VK13.VK_STRUCTURE_TYPE_PHYSICAL_DEVICE_DYNAMIC_RENDERING_FEATURES,
                VkPhysicalDeviceDynamicRenderingFeatures.SIZEOF);

        // On remplace l'ensemble demandé par un nouveau, reconstruit à partir de
        // l'original et enrichi des fonctionnalités qu'OMEGA exige.
        final int before = VulkanBackend.REQUIRED_DEVICE_FEATURES.size();
        final Set<VulkanFeature> augmented = new LinkedHashSet<>(VulkanBackend.REQUIRED_DEVICE_FEATURES);
        augmented.add(new VulkanFeature(vk12, "bufferDeviceAddress",
                VkPhysicalDeviceVulkan12Features.BUFFERDEVICEADDRESS));
        augmented.add(new VulkanFeature(vk12, "runtimeDescriptorArray",
                VkPhysicalDeviceVulkan12Features.RUNTIMEDESCRIPTORARRAY));
        augmented.add(new VulkanFeature(vk12, "shaderSampledImageArrayNonUniformIndexing",
                VkPhysicalDeviceVulkan12Features.SHADERSAMPLEDIMAGEARRAYNONUNIFORMINDEXING));
        augmented.add(new VulkanFeature(vk12, "descriptorBindingPartiallyBound",
                VkPhysicalDeviceVulkan12Features.DESCRIPTORBINDINGPARTIALLYBOUND));
        augmented.add(new VulkanFeature(vk12, "descriptorBindingVariableDescriptorCount",
                VkPhysicalDeviceVulkan12Features.DESCRIPTORBINDINGVARIABLEDESCRIPTORCOUNT));
        augmented.add(new VulkanFeature(vk12, "descriptorBindingSampledImageUpdateAfterBind",
                VkPhysicalDeviceVulkan12Features.DESCRIPTORBINDINGSAMPLEDIMAGEUPDATEAFTERBIND));
        augmented.add(new VulkanFeature(vk12, "timelineSemaphore",
                VkPhysicalDeviceVulkan12Features.TIMELINESEMAPHORE));
        augmented.add(new VulkanFeature(vk12, "descriptorIndexing",
                VkPhysicalDeviceVulkan12Features.DESCRIPTORINDEXING));

        // Fonctionnalités de base du périphérique qu'OMEGA exige (lecture et
        // écriture d'images de stockage sans format, formats étendus, int64,
        // anisotropie), enregistrées pour être activées à la création.
        final VulkanPNextStruct vk10 = VulkanBackend.VK10_FEATURES_STRUCT;
        augmented.add(new VulkanFeature(vk10, "shaderStorageImageReadWithoutFormat",
                VkPhysicalDeviceFeatures.SHADERSTORAGEIMAGEREADWITHOUTFORMAT));
        augmented.add(new VulkanFeature(vk10, "shaderStorageImageWriteWithoutFormat",
                VkPhysicalDeviceFeatures.SHADERSTORAGEIMAGEWRITEWITHOUTFORMAT));
        augmented.add(new VulkanFeature(vk10, "shaderStorageImageExtendedFormats",
                VkPhysicalDeviceFeatures.SHADERSTORAGEIMAGEEXTENDEDFORMATS));
        augmented.add(new VulkanFeature(vk10, "shaderInt64",
                VkPhysicalDeviceFeatures.SHADERINT64));
        augmented.add(new VulkanFeature(vk10, "samplerAnisotropy",
                VkPhysicalDeviceFeatures.SAMPLERANISOTROPY));

        augmented.add(new VulkanFeature(accel, "accelerationStructure",
                VkPhysicalDeviceAccelerationStructureFeaturesKHR.ACCELERATIONSTRUCTURE));
        augmented.add(new VulkanFeature(rtPipeline, "rayTracingPipeline",
                VkPhysicalDeviceRayTracingPipelineFeaturesKHR.RAYTRACINGPIPELINE));
        augmented.add(new VulkanFeature(rayQuery, "rayQuery",
                VkPhysicalDeviceRayQueryFeaturesKHR.RAYQUERY));
        augmented.add(new VulkanFeature(dynRendering, "dynamicRendering",
                VkPhysicalDeviceDynamicRenderingFeatures.DYNAMICRENDERING));
        VulkanBackendAccessor.omega$setRequiredDeviceFeatures(Set.copyOf(augmented));

        // DLSS : les extensions de périphérique que demande le SDK, ajoutées au
        // même instant que Minecraft consomme les siennes. On ne les ajoute que si
        // le périphérique physique les annonce réellement.
        final List<String> dlssWanted = OmegaDlssBridge.deviceExtensions();
        if (!dlssWanted.isEmpty()) {
            final List<String> dlssAdded = new ArrayList<>();
            for (String name : dlssWanted) {
                // VK_EXT_buffer_device_address n'est jamais demandée ici.
                if ("VK_EXT_buffer_device_address".equals(name)) continue;
                if (!physical.hasDeviceExtension(name)) continue;
                if (extensions.add(name)) dlssAdded.add(name);
            }
            System.out.println("[OMEGA] DLSS : " + dlssAdded.size()
                    + " extension(s) de périphérique ajoutée(s) sur " + dlssWanted.size()
                    + " demandée(s)" + (dlssAdded.isEmpty() ? "." : " " + dlssAdded + "."));
        }

        System.out.println("[OMEGA] Ray tracing ajouté au périphérique Vulkan de Minecraft (" + physical.deviceName()
                + ") : " + OMEGA_RT_EXTENSIONS.size() + " extensions, "
                + (augmented.size() - before) + " fonctionnalités de plus.");
        OmegaVulkanBridge.setRayTracingAvailable(true);
    }

    /**
     * Interroge {@code vkGetPhysicalDeviceFeatures2} et renvoie les fonctionnalités
     * qu'OMEGA exige mais qui sont désactivées sur ce périphérique. Vide = tout est
     * là.
     */
    private static Set<String> omega$missingFeatures(final VulkanPhysicalDevice physical) {
        final Set<String> missing = new LinkedHashSet<>();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final VkPhysicalDeviceDynamicRenderingFeatures dynRendering = VkPhysicalDeviceDynamicRenderingFeatures
                    .calloc(stack).sType$Default();
            final VkPhysicalDeviceAccelerationStructureFeaturesKHR accel = VkPhysicalDeviceAccelerationStructureFeaturesKHR
                    .calloc(stack).sType$Default().pNext(dynRendering.address());
            final VkPhysicalDeviceRayTracingPipelineFeaturesKHR rtPipe = VkPhysicalDeviceRayTracingPipelineFeaturesKHR
                    .calloc(stack).sType$Default().pNext(accel.address());
            final VkPhysicalDeviceRayQueryFeaturesKHR rayQuery = VkPhysicalDeviceRayQueryFeaturesKHR
                    .calloc(stack).sType$Default().pNext(rtPipe.address());
            final VkPhysicalDeviceVulkan12Features vk12 = VkPhysicalDeviceVulkan12Features.calloc(stack)
                    .sType$Default().pNext(rayQuery.address());
            final VkPhysicalDeviceFeatures2 features = VkPhysicalDeviceFeatures2
                    .calloc(stack).sType$Default().pNext(vk12.address());
            VK11.vkGetPhysicalDeviceFeatures2(physical.vkPhysicalDevice(), features);

            final VkPhysicalDeviceFeatures base = features.features();
            if (!base.shaderInt64()) missing.add("shaderInt64");
            if (!base.shaderStorageImageExtendedFormats()) missing.add("shaderStorageImageExtendedFormats");
            if (!base.shaderStorageImageReadWithoutFormat()) missing.add("shaderStorageImageReadWithoutFormat");
            if (!base.shaderStorageImageWriteWithoutFormat()) missing.add("shaderStorageImageWriteWithoutFormat");
            if (!vk12.bufferDeviceAddress()) missing.add("bufferDeviceAddress");
            if (!vk12.timelineSemaphore()) missing.add("timelineSemaphore");
            if (!vk12.descriptorIndexing()) missing.add("descriptorIndexing");
            if (!vk12.runtimeDescriptorArray()) missing.add("runtimeDescriptorArray");
            if (!vk12.shaderSampledImageArrayNonUniformIndexing()) missing.add("shaderSampledImageArrayNonUniformIndexing");
            if (!vk12.descriptorBindingPartiallyBound()) missing.add("descriptorBindingPartiallyBound");
            if (!vk12.descriptorBindingVariableDescriptorCount()) missing.add("descriptorBindingVariableDescriptorCount");
            if (!vk12.descriptorBindingSampledImageUpdateAfterBind()) missing.add("descriptorBindingSampledImageUpdateAfterBind");
            if (!accel.accelerationStructure()) missing.add("accelerationStructure");
            if (!rtPipe.rayTracingPipeline()) missing.add("rayTracingPipeline");
            if (!rayQuery.rayQuery()) missing.add("rayQuery");
            if (!dynRendering.dynamicRendering()) missing.add("dynamicRendering");
        } catch (Throwable t) {
            missing.add("interrogation impossible (" + t + ")");
        }
        return missing;
    }
}
