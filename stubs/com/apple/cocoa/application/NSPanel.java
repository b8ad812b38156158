/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSPanel).
 */
package com.apple.cocoa.application;

/**
 * A panel: a window that never becomes the main window.
 */
public class NSPanel extends NSWindow {
}
