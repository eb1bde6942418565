/*
 * Declares a Preferences DataStore extension on Context, named portrait-settings, that holds the
 * segmenter's model-copy flag.
 */
package com.fenvaro.media.grapher.seg

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.portraitSegDataStore: DataStore<Preferences> by preferencesDataStore(name = "portrait-settings")
