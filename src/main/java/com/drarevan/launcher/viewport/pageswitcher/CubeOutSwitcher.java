/*
 * Uses the cube rotation of its parent unchanged and adds no behavior of its own.
 */
package com.drarevan.launcher.viewport.pageswitcher;

public class CubeOutSwitcher extends CubeSwitcher {

}
