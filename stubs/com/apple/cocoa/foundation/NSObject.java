/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSObject), which no registry serves.
 */
package com.apple.cocoa.foundation;

/**
 * The root of the stand-in's objects; it holds nothing.
 */
public class NSObject {
}
