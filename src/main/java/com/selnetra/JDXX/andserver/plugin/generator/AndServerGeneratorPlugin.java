/*
 * Declares an empty final class with no fields or methods.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

/**
 * Final, so it cannot be subclassed; it has only Java's default constructor.
 */
public final class AndServerGeneratorPlugin {
}
