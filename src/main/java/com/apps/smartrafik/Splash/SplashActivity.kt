package com.apps.smartrafik.Splash

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.apps.smartrafik.Authentication.LoginActivity
import com.apps.smartrafik.Home.HomeActivity
import com.apps.smartrafik.Home.HomeActivityRutas
import com.apps.smartrafik.R

class SplashActivity : AppCompatActivity() {

    // Duración en milisegundos
    private val SPLASH_SCREEN_DELAY: Long = 1200
    private val handler = Handler(Looper.getMainLooper())

    private var alreadyNavigated = false
    private var alreadyOpened = false      // para evitar abrir varios activities (por varios runnables)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashview)

        // postea al handler para no bloquear el hilo de UI mientras mostramos el splash
        handler.post {
            initApp()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initApp() {
        // Verificamos conexión antes de preparar la navegación
        if (!isInternetAvailable(this)) {
            // This path schedules no navigation, so the app waits on the dialog.
            showNoInternetDialog()
            return
        }

        val prefs = getSharedPreferences("sesionUser", MODE_PRIVATE)
        val sesion = prefs.getString("sesion", "2")
        val usuario = prefs.getInt("id", 0)
        val tipoUser = prefs.getInt("tipoUsuario", 0)

        navigate(sesion, tipoUser, usuario, prefs)
    }

    private fun navigate(sesion: String?, tipoUser: Int, usuario: Int, prefs: SharedPreferences) {
        // Postergamos la acción UN SOLO handler -> aseguramos una sola navegación
        handler.postDelayed({
            // si ya se abrió un activity por algún otro runnable, no hacemos nada
            if (alreadyOpened) return@postDelayed
            // The flag is set before startActivity, so a second queued runnable on this instance
            // returns early. recreate() builds a new instance, which starts with the flag false
            // again.
            alreadyOpened = true

            // Only session "1" with user type 1 or 2 picks a home screen. Any other pair,
            // including the stored defaults ("2", 0), goes to login.
            val intent = when {
                sesion == "1" && tipoUser == 1 -> Intent(this@SplashActivity, HomeActivity::class.java)
                sesion == "1" && tipoUser == 2 -> Intent(this@SplashActivity, HomeActivityRutas::class.java)
                else -> Intent(this@SplashActivity, LoginActivity::class.java)
            }
            startActivity(intent)
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }, SPLASH_SCREEN_DELAY)
    }

    /**
     * Muestra un diálogo cuando no hay Internet.
     * El diálogo no cancelable obliga al usuario a reintentar (recreate) o salir (finish).
     */
    fun showNoInternetDialog() {
        // Construir y mostrar un AlertDialog bloqueante
        AlertDialog.Builder(this)
            .setTitle("Sin conexión")
            .setMessage("Necesitas conexión a Internet WIFI o datos, para usar la aplicación.")
            .setCancelable(false)
            .setPositiveButton("Reintentar") { _, _ ->
                // Reintentar: recrear la activity (reinicia flujo)
                recreate()
            }
            .setNegativeButton("Salir") { _, _ ->
                finish()
            }
            .show()
    }

    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // No active network, or no capabilities for it, counts as offline.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        // This checks only that the network reports internet capability, not that it has been
        // validated.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
