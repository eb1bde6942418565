package transition

import android.transition.Fade

/**
 * The fade the detail screens use when they hand over to and back from the grids.
 */
class FadeTransition : Fade()
