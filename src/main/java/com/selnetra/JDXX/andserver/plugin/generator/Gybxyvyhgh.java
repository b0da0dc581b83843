/*
 * Empty final class with no fields, methods or constructors; it cannot be subclassed.
 */
package com.selnetra.JDXX.andserver.plugin.generator;

public final class Gybxyvyhgh {
}
