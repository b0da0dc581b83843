/*
 * Declares an empty final class with no members, which cannot be subclassed.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

public final class GeneratorPlugin {
}
