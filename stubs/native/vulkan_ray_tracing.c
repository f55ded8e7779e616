/*
 * Remplaçant (stubs/) de la bibliothèque Vulkan d'une carte à ray tracing (chargeur et pilote en un),
 * pris par LWJGL (org.lwjgl.vulkan.libname) quand OMEGA_STANDIN_RAY_TRACING=1. Il ne dessine rien : il
 * répond en version 1.3, annonce ses extensions et une carte, « Carte de remplacement (ray tracing) »,
 * dont toutes les fonctionnalités demandées sont prises en charge, refuse une extension qu'il n'annonce
 * pas, et tient le compte de ses objets (instance, périphérique, file, pools et tampons de commandes,
 * images et vues). Ses poignées sont de simples allocations : aucun chargeur ne s'interpose.
 */
#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOG(...) do { printf("[Vulkan remplaçant] " __VA_ARGS__); printf("\n"); fflush(stdout); } while (0)

#define VK_SUCCESS 0
#define VK_INCOMPLETE 5
#define VK_ERROR_INITIALIZATION_FAILED (-3)
#define VK_ERROR_EXTENSION_NOT_PRESENT (-7)
#define VK_ERROR_UNKNOWN (-13)
#define VERSION_1_3 ((1u << 22) | (3u << 12))
#define NOM_DE_CARTE "Carte de remplacement (ray tracing)"

typedef struct { int32_t sType; const void *pNext; } Entete;
typedef struct { int32_t sType; const void *pNext; const char *nom; uint32_t version; const char *moteur; uint32_t versionMoteur, apiVersion; } InfoApplication;
typedef struct {
    int32_t sType; const void *pNext; uint32_t flags; const InfoApplication *application;
    uint32_t nCouches; const char *const *couches; uint32_t nExtensions; const char *const *extensions;
} InfoInstance;
typedef struct {
    int32_t sType; const void *pNext; uint32_t flags, nFiles; const void *files;
    uint32_t nCouches; const char *const *couches; uint32_t nExtensions; const char *const *extensions;
} InfoPeripherique;
typedef struct { int32_t sType; const void *pNext; uint32_t flags, famille; } InfoPool;
typedef struct { int32_t sType; const void *pNext; uint64_t pool; int32_t niveau; uint32_t nombre; } InfoAllocation;
typedef struct {
    int32_t sType; const void *pNext; uint32_t nAttentes; const void *attentes, *etapes;
    uint32_t nTampons; void *const *tampons;
} InfoSoumission;
typedef struct { int32_t sType; const void *pNext; uint32_t flags, type; int32_t format; uint32_t l, h, p, mips; } InfoImage;
typedef struct { int32_t sType; const void *pNext; uint32_t flags; uint64_t image; int32_t type, format; } InfoVue;
typedef struct { char nom[256]; uint32_t version; } Extension;
typedef struct { uint32_t apiVersion, versionPilote, fournisseur, identifiant, type; char nom[256]; } Proprietes;

/* Structures de fonctionnalités connues : leur sType et le nombre de VkBool32 qui suivent l'en-tête. */
static const struct { int32_t sType; int booleens; } FONCTIONNALITES[] = {
    {1000059000, 55}, /* VkPhysicalDeviceFeatures2 */
    {51, 47},         /* VkPhysicalDeviceVulkan12Features */
    {1000150013, 5},  /* VkPhysicalDeviceAccelerationStructureFeaturesKHR */
    {1000347000, 5},  /* VkPhysicalDeviceRayTracingPipelineFeaturesKHR */
    {1000348013, 1},  /* VkPhysicalDeviceRayQueryFeaturesKHR */
    {1000044003, 1},  /* VkPhysicalDeviceDynamicRenderingFeatures */
};

static const char *EXTENSIONS_INSTANCE[] = {
    "VK_KHR_surface", "VK_KHR_win32_surface", "VK_KHR_get_physical_device_properties2",
    "VK_KHR_external_memory_capabilities",
};
static const char *EXTENSIONS_CARTE[] = {
    "VK_KHR_swapchain", "VK_KHR_dynamic_rendering", "VK_KHR_synchronization2", "VK_KHR_acceleration_structure",
    "VK_KHR_ray_tracing_pipeline", "VK_KHR_deferred_host_operations", "VK_KHR_ray_query", "VK_NVX_binary_import",
    "VK_NVX_image_view_handle", "VK_KHR_push_descriptor",
};
#define NB(t) ((int) (sizeof t / sizeof t[0]))

typedef struct { uint32_t apiVersion; } Instance;
typedef struct { Instance *instance; } Carte;
typedef struct File File;
typedef struct { File *file; } Peripherique;
typedef enum { INITIAL, ENREGISTREMENT, EXECUTABLE, EN_ATTENTE } Etat;
typedef struct Tampon { Peripherique *peripherique; uint64_t pool; Etat etat; struct Tampon *suivant; } Tampon;
struct File { Peripherique *peripherique; Tampon *enAttente; };

static Carte carte;
static int32_t *formatsDesImages;
static uint64_t nImages, nVues, nPools, nSoumissions;

static bool annoncee(const char *nom, const char **liste, int n) {
    for (int i = 0; i < n; i++) if (strcmp(nom, liste[i]) == 0) return true;
    return false;
}

/* Vérifie une liste d'extensions demandées et l'écrit dans texte. */
static int32_t verifier(const char *const *noms, uint32_t n, const char **liste, int nListe, char *texte, size_t taille) {
    size_t pos = snprintf(texte, taille, "[");
    for (uint32_t i = 0; i < n; i++) {
        if (!annoncee(noms[i], liste, nListe)) {
            LOG("extension refusée, absente de la carte : %s", noms[i]);
            return VK_ERROR_EXTENSION_NOT_PRESENT;
        }
        if (pos < taille) pos += snprintf(texte + pos, taille - pos, "%s%s", i ? ", " : "", noms[i]);
    }
    if (pos < taille) snprintf(texte + pos, taille - pos, "]");
    return VK_SUCCESS;
}

static int32_t enumerer(const char **liste, int n, uint32_t *nombre, Extension *sortie) {
    if (!sortie) { *nombre = n; return VK_SUCCESS; }
    uint32_t k = *nombre < (uint32_t) n ? *nombre : (uint32_t) n;
    for (uint32_t i = 0; i < k; i++) {
        memset(&sortie[i], 0, sizeof sortie[i]);
        snprintf(sortie[i].nom, sizeof sortie[i].nom, "%s", liste[i]);
        sortie[i].version = 1;
    }
    *nombre = k;
    return k < (uint32_t) n ? VK_INCOMPLETE : VK_SUCCESS;
}

static int32_t vkEnumerateInstanceVersion(uint32_t *version) { *version = VERSION_1_3; return VK_SUCCESS; }

static int32_t vkEnumerateInstanceExtensionProperties(const char *couche, uint32_t *n, Extension *sortie) {
    if (couche) { *n = 0; return VK_SUCCESS; }
    return enumerer(EXTENSIONS_INSTANCE, NB(EXTENSIONS_INSTANCE), n, sortie);
}

static int32_t vkEnumerateInstanceLayerProperties(uint32_t *n, void *sortie) { (void) sortie; *n = 0; return VK_SUCCESS; }

static int32_t vkCreateInstance(const InfoInstance *info, const void *allocateur, Instance **sortie) {
    (void) allocateur;
    char texte[1024];
    int32_t code = verifier(info->extensions, info->nExtensions, EXTENSIONS_INSTANCE, NB(EXTENSIONS_INSTANCE), texte, sizeof texte);
    if (code != VK_SUCCESS) return code;
    Instance *instance = calloc(1, sizeof *instance);
    instance->apiVersion = info->application ? info->application->apiVersion : 0;
    carte.instance = instance;
    LOG("instance créée : API %u.%u, extensions %s", instance->apiVersion >> 22 & 0x7F, instance->apiVersion >> 12 & 0x3FF, texte);
    *sortie = instance;
    return VK_SUCCESS;
}

static int32_t vkEnumeratePhysicalDevices(Instance *instance, uint32_t *n, Carte **sortie) {
    if (instance != carte.instance) return VK_ERROR_INITIALIZATION_FAILED;
    if (!sortie) { *n = 1; return VK_SUCCESS; }
    if (*n == 0) return VK_INCOMPLETE;
    sortie[0] = &carte;
    *n = 1;
    return VK_SUCCESS;
}

static int32_t vkEnumerateDeviceExtensionProperties(Carte *c, const char *couche, uint32_t *n, Extension *sortie) {
    (void) c;
    if (couche) { *n = 0; return VK_SUCCESS; }
    return enumerer(EXTENSIONS_CARTE, NB(EXTENSIONS_CARTE), n, sortie);
}

static void vkGetPhysicalDeviceProperties(Carte *c, Proprietes *p) {
    (void) c;
    p->apiVersion = VERSION_1_3;
    p->versionPilote = 1;
    p->fournisseur = 0x10DE;
    p->type = 2; /* carte discrète */
    snprintf(p->nom, sizeof p->nom, "%s", NOM_DE_CARTE);
}

static int booleensDe(int32_t sType) {
    for (int i = 0; i < NB(FONCTIONNALITES); i++) if (FONCTIONNALITES[i].sType == sType) return FONCTIONNALITES[i].booleens;
    return 0;
}

/* Toutes les fonctionnalités des structures connues de la chaîne sont prises en charge. */
static void vkGetPhysicalDeviceFeatures2(Carte *c, Entete *chaine) {
    (void) c;
    for (Entete *s = chaine; s; s = (Entete *) s->pNext) {
        uint32_t *b = (uint32_t *) ((char *) s + 16);
        for (int i = 0; i < booleensDe(s->sType); i++) b[i] = 1;
    }
}

static int32_t vkCreateDevice(Carte *c, const InfoPeripherique *info, const void *allocateur, Peripherique **sortie) {
    (void) allocateur;
    if (c != &carte || info->nFiles == 0) return VK_ERROR_INITIALIZATION_FAILED;
    char texte[2048];
    int32_t code = verifier(info->extensions, info->nExtensions, EXTENSIONS_CARTE, NB(EXTENSIONS_CARTE), texte, sizeof texte);
    if (code != VK_SUCCESS) return code;
    int activees = 0;
    for (const Entete *s = info->pNext; s; s = s->pNext) {
        const uint32_t *b = (const uint32_t *) ((const char *) s + 16);
        for (int i = 0; i < booleensDe(s->sType); i++) activees += b[i] == 1;
    }
    Peripherique *p = calloc(1, sizeof *p);
    p->file = calloc(1, sizeof *p->file);
    p->file->peripherique = p;
    LOG("périphérique créé sur « %s » : extensions %s, %d fonctionnalité(s) activée(s) par pNext", NOM_DE_CARTE, texte, activees);
    *sortie = p;
    return VK_SUCCESS;
}

static void vkGetDeviceQueue(Peripherique *p, uint32_t famille, uint32_t rang, File **sortie) {
    *sortie = famille == 0 && rang == 0 ? p->file : NULL;
}

static int32_t vkCreateCommandPool(Peripherique *p, const InfoPool *info, const void *allocateur, uint64_t *sortie) {
    (void) p; (void) allocateur;
    if (info->famille != 0) return VK_ERROR_INITIALIZATION_FAILED;
    *sortie = ++nPools;
    return VK_SUCCESS;
}

static int32_t vkAllocateCommandBuffers(Peripherique *p, const InfoAllocation *info, Tampon **sortie) {
    if (info->pool == 0 || info->pool > nPools) return VK_ERROR_INITIALIZATION_FAILED;
    for (uint32_t i = 0; i < info->nombre; i++) {
        sortie[i] = calloc(1, sizeof(Tampon));
        sortie[i]->peripherique = p;
        sortie[i]->pool = info->pool;
    }
    return VK_SUCCESS;
}

static int32_t vkBeginCommandBuffer(Tampon *t, const void *info) {
    (void) info;
    if (t->etat == ENREGISTREMENT || t->etat == EN_ATTENTE) return VK_ERROR_UNKNOWN;
    t->etat = ENREGISTREMENT;
    return VK_SUCCESS;
}

static int32_t vkEndCommandBuffer(Tampon *t) {
    if (t->etat != ENREGISTREMENT) return VK_ERROR_UNKNOWN;
    t->etat = EXECUTABLE;
    return VK_SUCCESS;
}

static int32_t vkQueueSubmit(File *f, uint32_t n, const InfoSoumission *soumissions, uint64_t barriere) {
    (void) barriere;
    for (uint32_t s = 0; s < n; s++) {
        for (uint32_t i = 0; i < soumissions[s].nTampons; i++) {
            Tampon *t = soumissions[s].tampons[i];
            if (t->etat != EXECUTABLE || t->peripherique != f->peripherique) {
                LOG("soumission refusée : tampon de commandes %s", t->etat == ENREGISTREMENT ? "non terminé" : "non exécutable");
                return VK_ERROR_UNKNOWN;
            }
        }
    }
    for (uint32_t s = 0; s < n; s++) {
        for (uint32_t i = 0; i < soumissions[s].nTampons; i++) {
            Tampon *t = soumissions[s].tampons[i];
            t->etat = EN_ATTENTE;
            t->suivant = f->enAttente;
            f->enAttente = t;
        }
    }
    if (nSoumissions++ == 0) LOG("première soumission de tampons de commandes");
    return VK_SUCCESS;
}

static int32_t vkQueueWaitIdle(File *f) {
    for (Tampon *t = f->enAttente; t; t = t->suivant) t->etat = EXECUTABLE;
    f->enAttente = NULL;
    return VK_SUCCESS;
}

static void vkFreeCommandBuffers(Peripherique *p, uint64_t pool, uint32_t n, Tampon *const *tampons) {
    (void) p;
    for (uint32_t i = 0; i < n; i++) {
        if (tampons[i] && tampons[i]->pool == pool && tampons[i]->etat != EN_ATTENTE) free(tampons[i]);
    }
}

static int32_t vkCreateImage(Peripherique *p, const InfoImage *info, const void *allocateur, uint64_t *sortie) {
    (void) p; (void) allocateur;
    if (info->l == 0 || info->h == 0) return VK_ERROR_INITIALIZATION_FAILED;
    formatsDesImages = realloc(formatsDesImages, sizeof(int32_t) * (nImages + 1));
    formatsDesImages[nImages] = info->format;
    *sortie = ++nImages;
    LOG("image %llu créée : %ux%u, format %d", (unsigned long long) nImages, info->l, info->h, info->format);
    return VK_SUCCESS;
}

static int32_t vkCreateImageView(Peripherique *p, const InfoVue *info, const void *allocateur, uint64_t *sortie) {
    (void) p; (void) allocateur;
    if (info->image == 0 || info->image > nImages || formatsDesImages[info->image - 1] != info->format) {
        return VK_ERROR_INITIALIZATION_FAILED;
    }
    *sortie = (++nVues) << 32 | info->image;
    return VK_SUCCESS;
}

void *vkGetDeviceProcAddr(void *peripherique, const char *nom);

void *vkGetInstanceProcAddr(void *instance, const char *nom) {
    (void) instance;
#define F(f) if (strcmp(nom, #f) == 0) return (void *) f;
    F(vkGetInstanceProcAddr) F(vkEnumerateInstanceVersion) F(vkEnumerateInstanceExtensionProperties)
    F(vkEnumerateInstanceLayerProperties) F(vkCreateInstance) F(vkEnumeratePhysicalDevices)
    F(vkEnumerateDeviceExtensionProperties) F(vkGetPhysicalDeviceProperties) F(vkGetPhysicalDeviceFeatures2)
    F(vkCreateDevice) F(vkGetDeviceQueue) F(vkCreateCommandPool) F(vkAllocateCommandBuffers)
    F(vkBeginCommandBuffer) F(vkEndCommandBuffer) F(vkQueueSubmit) F(vkQueueWaitIdle) F(vkFreeCommandBuffers)
    F(vkCreateImage) F(vkCreateImageView) F(vkGetDeviceProcAddr)
#undef F
    return NULL;
}

void *vkGetDeviceProcAddr(void *peripherique, const char *nom) { return vkGetInstanceProcAddr(peripherique, nom); }
