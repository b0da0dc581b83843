/*
 * Declares an empty final class with no fields or methods.
 */
package com.selnetra.JDDD;

public final class SettingRscUpdateActivity$$ExternalSyntheticBackport0 {
}
