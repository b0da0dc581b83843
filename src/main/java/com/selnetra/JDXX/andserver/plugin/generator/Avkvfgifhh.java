/*
 * Declares an empty final class with no fields, methods or behavior of its own.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

public final class Avkvfgifhh {
}
