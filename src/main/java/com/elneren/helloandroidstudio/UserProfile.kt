package com.elneren.helloandroidstudio

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Guarda el usuario y la contraseña en el dispositivo
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "UserProfile")

/**
 * Pairs a user name with its password; both fields are read-only once built.
 */
data class UserProfile(
    val usuario: String,
    val contrasenia: String
)
