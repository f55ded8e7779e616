/*
 * Remplaçant (stubs/) du moteur natif de tracé de chemins, project_omega_native. Il ne rend rien (il
 * n'y a pas de carte à ray tracing ici) : il vérifie ce que le mod lui envoie, le garde, répond à partir
 * de ce qu'il a reçu, écrit une ligne la première fois qu'il reçoit chaque sorte d'appel, et fait le
 * bilan à l'arrêt. Sa scène tient un budget mémoire : au-delà, il évince la géométrie de terrain la plus
 * éloignée de la caméra et rend les origines évincées au mod. OMEGA_STANDIN_BUDGET_KB (variable de ce
 * remplaçant seul) abaisse ce budget, pour que l'éviction puisse être essayée sur un petit monde. DLSS
 * se pré-initialise quand l'interposeur de NVIDIA Streamline (sl.interposer.dll, n'importe quel fichier
 * de ce nom : il n'est pas chargé) est dans OMEGA_STREAMLINE_DIR ou dans « streamline » à côté du moteur.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <math.h>
#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define LOG(...) do { printf("[Moteur remplaçant] " __VA_ARGS__); printf("\n"); fflush(stdout); } while (0)
#define UNE_FOIS(...) do { static bool dit = false; if (!dit) { dit = true; LOG(__VA_ARGS__); } } while (0)

typedef struct {
    float invProj[16], invView[16], viewProj[16];
    float cameraPosition[3];
    int32_t frameIndex;
    int32_t renderOrigin[3];
    float sunDirection[3];
    int32_t sunValid, cameraMedium;
} OmegaFrameData;

typedef struct {
    const void *vertexData, *indexData;
    int32_t vertexCount, indexCount, vertexStrideBytes, indexStrideBytes, format, flags;
    int64_t frameIndex;
    int32_t chunkX, chunkY, chunkZ, pad;
} OmegaGeometryBuffer;

typedef struct {
    const void *lightData;
    int32_t lightCount, totalCount, chunkX, chunkY, chunkZ, pad;
} OmegaLightBuffer;

typedef struct {
    int32_t atlasId, width, height, format, mipLevels, pad;
    const void *pixelData;
} OmegaTextureData;

typedef struct {
    char deviceName[256];
    int32_t vramTotalMb, vramBudgetMb, vramSceneMb, rayTracingAvailable, dlssAvailable, fsr3Available,
        frameGenerationAvailable, sharedDevice, validationActive, renderWidth, renderHeight, displayWidth,
        displayHeight, tlasInstances;
    float gpuFrameMs, upscaleMs;
} OmegaCapabilities;

typedef struct {
    int32_t bounceCount, samplesPerPixel, debugView, accumulationEnabled, vramBudgetMb;
    float sunDirection[3], sunIntensity;
    int32_t denoiserEnabled, denoiserIterations;
    float blockLightIntensity, renderScale;
    int32_t upscaler;
    float upscalerSharpness;
    int32_t sunFollowsGameTime;
    float emissiveIntensity;
    int32_t frameGeneration, specularEnabled, acesTonemap;
} OmegaRenderSettings;

typedef struct { int32_t x, y, z, flags; int64_t octets; } Entree;
typedef struct { int32_t x, y, z, lumieres; } Lumieres;

#define NOM_DE_CARTE "Carte de remplacement du moteur OMEGA"
#define VRAM_TOTALE_MIO 8192
#define FAMILLE_ENTITES 1024

static void (*rappel)(int64_t) = 0;
static bool initialise, partage, fenetre, visible = true, composition, frameOuverte;
static int32_t largeur, hauteur, epoque;
static int64_t frames, timeline;
static OmegaFrameData derniereFrame;
static bool frameRecue;
static OmegaRenderSettings reglages;
static bool reglagesRecus;
static Entree *entrees;
static int nEntrees, capEntrees;
static int64_t octetsScene;
static Lumieres *lumieres;
static int nLumieres, capLumieres;
static int32_t *evincees;
static int nEvincees, capEvincees;
static int64_t totalEvincees;
static int32_t sourcesDynamiques, palette, atlasL, atlasH, atlasMips, texturesEntites;
static int64_t quadsAMatiere;
static bool dlssPret;
static int64_t geometriesAcceptees, geometriesRefusees, tamponsDeLumiere, regions, reglagesCompte, palettes;

bool omega_init_memory_bridge(int32_t abi) {
    LOG("pont mémoire demandé en ABI %d : %s", abi, abi == 5 ? "accepté" : "REFUSÉ (ABI 5 attendue)");
    return abi == 5;
}

void omega_register_timeline_callback(void (*fn)(int64_t)) {
    rappel = fn;
    LOG("rappel de timeline enregistré");
}

int32_t omega_vulkan_init(void) {
    initialise = true;
    partage = false;
    LOG("démarré sur son propre périphérique (%s)", NOM_DE_CARTE);
    return 0;
}

int32_t omega_vulkan_init_shared(void *instance, void *physique, void *logique, int32_t famille, void *file) {
    if (!instance || !physique || !logique || !file || famille < 0) return -3;
    initialise = partage = true;
    LOG("démarré sur le périphérique partagé (famille de file %d)", famille);
    return 0;
}

int32_t omega_vulkan_attach_window(void *hwnd) {
    if (!initialise) return -2;
    if (!hwnd) return -1;
    fenetre = true;
    LOG("fenêtre attachée (HWND %p)", hwnd);
    return 0;
}

int32_t omega_vulkan_create_swapchain(int32_t l, int32_t h) {
    if (!fenetre) return -1;
    if (l <= 0 || h <= 0) return -2;
    largeur = l;
    hauteur = h;
    LOG("chaîne d'échange %dx%d", l, h);
    return 0;
}

int32_t omega_vulkan_begin_frame(void) {
    if (largeur <= 0) return -1;
    frameOuverte = true;
    return 0;
}

int32_t omega_vulkan_end_frame(void) {
    if (largeur <= 0) return -1;
    if (!frameOuverte) return -2;
    frameOuverte = false;
    frames++;
    UNE_FOIS("première frame soumise");
    if (rappel && frames % 60 == 0) rappel(++timeline);
    return 0;
}

void omega_set_surface_visible(bool v) { visible = v; LOG("surface %s", v ? "visible" : "masquée"); }

void omega_set_compositing(bool c) { composition = c; LOG("composition %s", c ? "active" : "inactive"); }

int32_t omega_composite_blit(void *commandes, void *image, int32_t l, int32_t h) {
    if (!initialise) return -1;
    if (!commandes || !image || l <= 0 || h <= 0) return -2;
    UNE_FOIS("composition par copie %dx%d", l, h);
    return 0;
}

int32_t omega_composite_depth(void *commandes, void *couleur, int32_t fc, void *profondeur, int32_t fp, int32_t l, int32_t h) {
    if (!initialise) return -1;
    if (!commandes || !couleur || l <= 0 || h <= 0) return -2;
    UNE_FOIS("composition avec profondeur %dx%d (formats %d/%d, profondeur %s)", l, h, fc, fp, profondeur ? "oui" : "non");
    return 0;
}

static bool finies(const float *m, int n) {
    for (int i = 0; i < n; i++) if (!isfinite(m[i])) return false;
    return true;
}

void omega_push_frame_data(const OmegaFrameData *f) {
    if (!f || !finies(f->invProj, 48)) {
        UNE_FOIS("données de frame refusées : matrices non finies");
        return;
    }
    derniereFrame = *f;
    frameRecue = true;
    UNE_FOIS("première frame de données : caméra (%.2f, %.2f, %.2f) autour de l'origine (%d, %d, %d), soleil %s, milieu %d",
        f->cameraPosition[0], f->cameraPosition[1], f->cameraPosition[2], f->renderOrigin[0], f->renderOrigin[1],
        f->renderOrigin[2], f->sunValid ? "valide" : "absent", f->cameraMedium);
    if (f->cameraMedium != 0) UNE_FOIS("caméra dans un milieu : entrée de palette %d", f->cameraMedium);
}

static double distanceCarree(const Entree *e) {
    if (!frameRecue) return 0;
    double dx = e->x + 8.0 - (derniereFrame.renderOrigin[0] + derniereFrame.cameraPosition[0]);
    double dy = e->y + 8.0 - (derniereFrame.renderOrigin[1] + derniereFrame.cameraPosition[1]);
    double dz = e->z + 8.0 - (derniereFrame.renderOrigin[2] + derniereFrame.cameraPosition[2]);
    return dx * dx + dy * dy + dz * dz;
}

static int64_t budget(void) {
    const char *kio = getenv("OMEGA_STANDIN_BUDGET_KB");
    if (kio && atol(kio) > 0) return (int64_t) atol(kio) * 1024;
    return (int64_t) (reglagesRecus ? reglages.vramBudgetMb : 1024) * 1024 * 1024;
}

static void retirer(int i) {
    octetsScene -= entrees[i].octets;
    entrees[i] = entrees[--nEntrees];
}

/* Évince la géométrie de terrain la plus éloignée de la caméra jusqu'à tenir dans le budget. */
static void evincer(void) {
    while (octetsScene > budget()) {
        int loin = -1;
        for (int i = 0; i < nEntrees; i++) {
            if (entrees[i].flags >= FAMILLE_ENTITES) continue;
            if (loin < 0 || distanceCarree(&entrees[i]) > distanceCarree(&entrees[loin])) loin = i;
        }
        if (loin < 0) return;
        if (nEvincees + 1 > capEvincees) {
            capEvincees = capEvincees ? capEvincees * 2 : 64;
            evincees = realloc(evincees, sizeof(int32_t) * 3 * capEvincees);
        }
        evincees[nEvincees * 3] = entrees[loin].x;
        evincees[nEvincees * 3 + 1] = entrees[loin].y;
        evincees[nEvincees * 3 + 2] = entrees[loin].z;
        nEvincees++;
        totalEvincees++;
        UNE_FOIS("budget de scène dépassé (%lld octets pour %lld) : éviction de la géométrie la plus éloignée",
            (long long) octetsScene, (long long) budget());
        retirer(loin);
    }
}

int32_t omega_push_geometry_buffer(const OmegaGeometryBuffer *g) {
    int32_t code = 0;
    if (!g) code = -1;
    else if (g->vertexCount < 0 || g->indexCount < 0) code = -2;
    else if (g->indexCount > 0 && (g->vertexStrideBytes != 32 || g->indexStrideBytes != 4 || !g->vertexData || !g->indexData)) code = -3;
    else if (g->indexCount % 3 != 0) code = -4;
    else {
        const uint32_t *indices = g->indexData;
        for (int i = 0; i < g->indexCount; i++) {
            if (indices[i] >= (uint32_t) g->vertexCount) { code = -5; break; }
        }
    }
    if (code < 0) {
        geometriesRefusees++;
        UNE_FOIS("tampon de géométrie REFUSÉ (code %d)", code);
        return code;
    }
    geometriesAcceptees++;
    for (int i = 0; i < nEntrees; i++) {
        if (entrees[i].x == g->chunkX && entrees[i].y == g->chunkY && entrees[i].z == g->chunkZ && entrees[i].flags == g->flags) {
            retirer(i);
            break;
        }
    }
    if (g->indexCount == 0) return 0;
    if (nEntrees == capEntrees) {
        capEntrees = capEntrees ? capEntrees * 2 : 256;
        entrees = realloc(entrees, sizeof(Entree) * capEntrees);
    }
    Entree e = {g->chunkX, g->chunkY, g->chunkZ, g->flags, (int64_t) g->vertexCount * 32 + (int64_t) g->indexCount * 4};
    entrees[nEntrees++] = e;
    octetsScene += e.octets;
    /* Le mot à +28 de chaque sommet porte la matière du quad (rang de palette << 16). */
    int64_t aMatiere = 0;
    for (int v = 0; g->vertexData && g->vertexStrideBytes == 32 && v + 3 < g->vertexCount; v += 4) {
        if (((const uint32_t *) g->vertexData)[v * 8 + 7] >> 16) aMatiere++;
    }
    if (aMatiere > 0 && g->flags < FAMILLE_ENTITES) {
        quadsAMatiere += aMatiere;
        UNE_FOIS("premiers quads à matière : %lld sur %d en (%d, %d, %d)", (long long) aMatiere, g->vertexCount / 4,
            g->chunkX, g->chunkY, g->chunkZ);
    }
    UNE_FOIS("premier tampon de géométrie : %d sommets, %d indices en (%d, %d, %d), drapeaux 0x%x",
        g->vertexCount, g->indexCount, g->chunkX, g->chunkY, g->chunkZ, g->flags);
    if (g->flags >= FAMILLE_ENTITES) UNE_FOIS("première géométrie d'entité : drapeaux 0x%x, %d triangles", g->flags, g->indexCount / 3);
    evincer();
    return 0;
}

int32_t omega_push_light_buffer(const OmegaLightBuffer *l) {
    if (!l || l->lightCount < 0 || l->lightCount > 16 || (l->lightCount > 0 && !l->lightData)) return -1;
    for (int i = 0; i < nLumieres; i++) {
        if (lumieres[i].x == l->chunkX && lumieres[i].y == l->chunkY && lumieres[i].z == l->chunkZ) {
            lumieres[i] = lumieres[--nLumieres];
            break;
        }
    }
    if (l->lightCount == 0) return 0;
    if (nLumieres == capLumieres) {
        capLumieres = capLumieres ? capLumieres * 2 : 64;
        lumieres = realloc(lumieres, sizeof(Lumieres) * capLumieres);
    }
    Lumieres n = {l->chunkX, l->chunkY, l->chunkZ, l->lightCount};
    lumieres[nLumieres++] = n;
    tamponsDeLumiere++;
    UNE_FOIS("premier tampon de lumières : %d source(s) retenue(s) sur %d en (%d, %d, %d)",
        l->lightCount, l->totalCount, l->chunkX, l->chunkY, l->chunkZ);
    return 0;
}

int32_t omega_set_dynamic_lights(const void *tampon, int32_t n) {
    if (n < 0 || n > 64 || (n > 0 && !tampon)) return -1;
    sourcesDynamiques = n;
    if (n > 0) UNE_FOIS("premières sources dynamiques : %d", n);
    return 0;
}

int32_t omega_push_material_palette(const void *tampon, int32_t n) {
    if (n < 0 || n > 256 || (n > 0 && !tampon)) return -1;
    palette = n;
    palettes++;
    LOG("palette de matériaux : %d entrée(s)", n);
    return 0;
}

void omega_push_texture_data(const OmegaTextureData *t) {
    if (!t || t->width <= 0 || t->height <= 0 || !t->pixelData) return;
    if (t->atlasId == 0) {
        atlasL = t->width;
        atlasH = t->height;
        atlasMips = t->mipLevels;
        LOG("atlas de blocs reçu : %dx%d, %d niveau(x) de mip", t->width, t->height, t->mipLevels);
    } else {
        texturesEntites++;
        UNE_FOIS("première texture d'entité : emplacement %d, %dx%d", t->atlasId, t->width, t->height);
    }
}

void omega_push_texture_region(int32_t atlas, int32_t x, int32_t y, int32_t l, int32_t h, int32_t mips, const void *pixels) {
    if (!pixels || l <= 0 || h <= 0) return;
    regions++;
    UNE_FOIS("première région de texture : atlas %d, (%d, %d) %dx%d, %d niveau(x)", atlas, x, y, l, h, mips);
}

int32_t omega_set_render_settings(const OmegaRenderSettings *r) {
    if (!r) return -1;
    reglages = *r;
    reglagesRecus = true;
    reglagesCompte++;
    LOG("réglages reçus : %d rebond(s), %d échantillon(s)/pixel, budget %d Mio, échelle %.2f, suréchantillonneur %d, "
        "débruiteur %d (%d passes), génération d'images %d",
        r->bounceCount, r->samplesPerPixel, r->vramBudgetMb, r->renderScale, r->upscaler, r->denoiserEnabled,
        r->denoiserIterations, r->frameGeneration);
    evincer();
    return 0;
}

void omega_request_scene_clear(void) {
    nEntrees = 0;
    nLumieres = 0;
    octetsScene = 0;
    nEvincees = 0;
    epoque++;
    LOG("scène vidée, époque %d", epoque);
}

int32_t omega_scene_epoch(void) { return epoque; }

int32_t omega_take_reloadable_sections(int32_t *tampon, int32_t max) {
    if (!tampon || max <= 0) return 0;
    int n = nEvincees < max ? nEvincees : max;
    memcpy(tampon, evincees, sizeof(int32_t) * 3 * n);
    memmove(evincees, evincees + 3 * n, sizeof(int32_t) * 3 * (nEvincees - n));
    nEvincees -= n;
    return n;
}

int32_t omega_get_capabilities(OmegaCapabilities *c) {
    if (!c) return -1;
    if (!initialise) return 1;
    memset(c, 0, sizeof *c);
    snprintf(c->deviceName, sizeof c->deviceName, "%s", NOM_DE_CARTE);
    float echelle = reglagesRecus && reglages.renderScale > 0 ? reglages.renderScale : 1.0f;
    c->vramTotalMb = VRAM_TOTALE_MIO;
    c->vramBudgetMb = (int32_t) (budget() >> 20);
    c->vramSceneMb = (int32_t) (octetsScene >> 20);
    c->rayTracingAvailable = 1;
    c->dlssAvailable = dlssPret;
    c->fsr3Available = 1;
    c->frameGenerationAvailable = 1;
    c->sharedDevice = partage;
    c->displayWidth = largeur;
    c->displayHeight = hauteur;
    c->renderWidth = (int32_t) (largeur * echelle);
    c->renderHeight = (int32_t) (hauteur * echelle);
    c->tlasInstances = nEntrees;
    return 0;
}

/* Vrai quand sl.interposer.dll est dans le dossier (longueur du nom de dossier : n). */
static bool interposeurDans(const char *dossier, int n, const char *sousDossier) {
    char chemin[4096];
    snprintf(chemin, sizeof chemin, "%.*s%s/sl.interposer.dll", n, dossier, sousDossier);
    if (access(chemin, F_OK) != 0) return false;
    LOG("DLSS : interposeur Streamline trouvé (%s)", chemin);
    return true;
}

int32_t omega_dlss_preinit(void) {
    const char *dossier = getenv("OMEGA_STREAMLINE_DIR");
    Dl_info moi;
    const char *barre;
    dlssPret = (dossier && *dossier && interposeurDans(dossier, (int) strlen(dossier), ""))
        || (dladdr((void *) omega_dlss_preinit, &moi) && (barre = strrchr(moi.dli_fname, '/'))
            && interposeurDans(moi.dli_fname, (int) (barre - moi.dli_fname), "/streamline"));
    return dlssPret ? 0 : -1;
}

static int32_t ecrireLaListe(char *tampon, int32_t capacite, const char *liste) {
    if (!dlssPret || !tampon || capacite <= (int32_t) strlen(liste)) return 0;
    return snprintf(tampon, capacite, "%s", liste);
}

int32_t omega_dlss_instance_extensions(char *tampon, int32_t capacite) {
    return ecrireLaListe(tampon, capacite, "VK_KHR_get_physical_device_properties2 VK_KHR_external_memory_capabilities");
}

int32_t omega_dlss_device_extensions(char *tampon, int32_t capacite) {
    return ecrireLaListe(tampon, capacite, "VK_NVX_binary_import VK_NVX_image_view_handle VK_EXT_buffer_device_address VK_NV_optical_flow");
}

void omega_shutdown(void) {
    int avecLumieres = nLumieres;
    LOG("BILAN : %lld frame(s), géométrie %lld acceptée(s) / %lld refusée(s), %d entrée(s) gardée(s) (%lld octets), %lld quad(s) de terrain à matière, "
        "surface %s, composition %s, %lld tampon(s) de lumières dont %d gardé(s), %d source(s) dynamique(s), palette de %d entrée(s) (%lld envoi(s)), "
        "atlas %dx%d en %d niveau(x), %d texture(s) d'entité, %lld région(s) de texture, %lld réglage(s) (dernier : "
        "%d rebond(s), %d échantillon(s), budget %d Mio), époque %d, %lld section(s) évincée(s), timeline %lld",
        (long long) frames, (long long) geometriesAcceptees, (long long) geometriesRefusees, nEntrees,
        (long long) octetsScene, (long long) quadsAMatiere, visible ? "visible" : "masquée", composition ? "active" : "inactive", (long long) tamponsDeLumiere, avecLumieres, sourcesDynamiques, palette,
        (long long) palettes, atlasL, atlasH, atlasMips, texturesEntites, (long long) regions, (long long) reglagesCompte,
        reglages.bounceCount, reglages.samplesPerPixel, reglages.vramBudgetMb, epoque, (long long) totalEvincees,
        (long long) timeline);
    free(entrees);
    free(lumieres);
    free(evincees);
    entrees = 0;
    lumieres = 0;
    evincees = 0;
    nEntrees = nLumieres = nEvincees = capEntrees = capLumieres = capEvincees = 0;
    initialise = fenetre = false;
}
