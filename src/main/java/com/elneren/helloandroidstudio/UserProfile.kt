package com.elneren.helloandroidstudio

/**
 * Pairs a user name with its password; both fields are read-only once built.
 */
data class UserProfile(
    val Usuario: String,
    val Contrasenia: String
)
