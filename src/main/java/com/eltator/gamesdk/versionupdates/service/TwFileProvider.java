/*
 * Subclasses FileProvider without changes, so it inherits all of its behaviour.
 */
package com.eltator.gamesdk.versionupdates.service;

import android.support.v4.content.FileProvider;

public class TwFileProvider extends FileProvider {
}
