/*
 * An empty public class with no fields or methods.
 */
package com.drarevan.launcher.pagePreviewMode;

public class PagePreviewInfo {
}
