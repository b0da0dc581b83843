/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

public final class PluginGenerator {
}
