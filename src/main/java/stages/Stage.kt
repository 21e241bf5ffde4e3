package stages

import android.graphics.Typeface

/** Stands in for emoji2's MetadataRepo: the emoji typeface and its metadata. */
class Stage(val typeface: Typeface, val metadata: Any)
