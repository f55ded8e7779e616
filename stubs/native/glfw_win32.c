/*
 * Remplaçant (stubs/) de la partie Win32 de GLFW : les trois fonctions que GLFWNativeWin32 de LWJGL
 * lie. Il n'y a pas de Windows ici : la « HWND » rendue est un numéro tiré de la fenêtre reçue, nul
 * pour une fenêtre nulle ; il n'y a ni adaptateur ni moniteur.
 */
#include <stdint.h>

void *glfwGetWin32Window(void *window) {
    return window == 0 ? 0 : (void *) ((uintptr_t) window ^ (uintptr_t) 0x48570000u);
}

const char *glfwGetWin32Adapter(void *monitor) {
    (void) monitor;
    return 0;
}

const char *glfwGetWin32Monitor(void *monitor) {
    (void) monitor;
    return 0;
}
