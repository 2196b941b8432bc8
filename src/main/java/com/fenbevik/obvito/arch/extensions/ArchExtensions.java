/*
 * An empty abstract class with no fields or methods.
 */
package com.fenbevik.obvito.arch.extensions;

public abstract class ArchExtensions {}
