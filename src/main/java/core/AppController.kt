package core

import com.qualario.Dashie.MainActivity

/** The bridge's handle on the dashboard activity (its voice and setup calls go through it). */
class AppController(@JvmField val activity: MainActivity)
