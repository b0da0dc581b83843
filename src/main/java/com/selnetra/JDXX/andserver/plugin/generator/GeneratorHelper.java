/*
 * Declares an empty, final holder class with no members or behavior.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

public final class GeneratorHelper {
}
