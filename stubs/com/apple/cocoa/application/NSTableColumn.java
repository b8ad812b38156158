/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTableColumn).
 */
package com.apple.cocoa.application;

/**
 * A table's column; the stand-in's tables have one, passed as null.
 */
public class NSTableColumn {
}
