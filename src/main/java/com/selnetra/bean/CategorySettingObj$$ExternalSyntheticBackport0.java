/*
 * Declares an empty final class with no members.
 */
package com.selnetra.bean;

public final class CategorySettingObj$$ExternalSyntheticBackport0 {
}
