package app.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Activities that ActivityTracker records as the current activity.
 */
open class BaseActivity : AppCompatActivity()
