/*
 * Adds no code and behaves exactly like AutoSyncService under another name.
 */
package com.selnetra.service;

public class JDDDAutoSyncService extends AutoSyncService {
}
