/*
 * Declares an empty final class with no fields or methods.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

public final class Dblpzlkzad {
}
