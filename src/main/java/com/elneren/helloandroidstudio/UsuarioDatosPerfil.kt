package com.elneren.helloandroidstudio

//Datos del Perfil del usuario
object UsuarioDatosPerfil {
    /**
     * One shared instance per process; every field starts empty until assigned.
     */
    var Usuario: String = ""
    var UsuarioID: String = ""
    var PacienteID: String = ""
    var Contrasenia: String = ""
    var Nombre: String = ""
    var ApPaterno: String = ""
    var ApMaterno: String = ""
    var NombreCompleto: String = ""
    var KeySesionINI: String = ""
}//UsuarioDatosPerfil
