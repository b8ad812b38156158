/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSNotification).
 */
package com.apple.cocoa.foundation;

/**
 * A notification handed to a delegate; the program reads nothing from it.
 */
public class NSNotification {
}
