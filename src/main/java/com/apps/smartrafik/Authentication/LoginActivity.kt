/*
 * An empty activity the splash screen opens when no valid session is saved.
 */
package com.apps.smartrafik.Authentication

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity()
