/*
 * An empty activity the splash screen opens for session "1" with user type 1.
 */
package com.apps.smartrafik.Home

import androidx.appcompat.app.AppCompatActivity

class HomeActivity : AppCompatActivity()
