/*
 * Keeps user profile values in one shared mutable object; every field starts as an empty string.
 */
package com.elneren.helloandroidstudio

//Datos del Perfil del usuario
object UsuarioDatosPerfil {
    var usuario: String = ""
    /**
     * Sent as UsuarioID when requesting the clinical summary PDF.
     */
    var usuarioID: String = ""
    var pacienteID: String = ""
    var contrasenia: String = ""
    var nombre: String = ""
    var apPaterno: String = ""
    var apMaterno: String = ""
    var nombreCompleto: String = ""
    var keySesionINI: String = ""
}//UsuarioDatosPerfil
