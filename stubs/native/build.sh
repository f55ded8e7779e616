#!/usr/bin/env bash
# Bâtit les trois remplaçants natifs avec gcc, à côté des classes ($1) :
#   natives/windows-x86_64/project_omega_native.dll — le moteur (une bibliothèque ELF sous le nom que le mod extrait) ;
#   natives/glfw-win32-remplacant.so — la partie Win32 de GLFW ;
#   natives/vulkan-ray-tracing-remplacant.so — la bibliothèque Vulkan d'une carte à ray tracing.
set -e
ici=$(cd "$(dirname "$0")" && pwd)
sortie="$1/natives"
mkdir -p "$sortie/windows-x86_64"
gcc -O2 -shared -fPIC -Wall -o "$sortie/windows-x86_64/project_omega_native.dll" "$ici/omega_native.c" -lm
gcc -O2 -shared -fPIC -Wall -o "$sortie/glfw-win32-remplacant.so" "$ici/glfw_win32.c"
gcc -O2 -shared -fPIC -Wall -o "$sortie/vulkan-ray-tracing-remplacant.so" "$ici/vulkan_ray_tracing.c"
