package uni.UNIC50103A

import uts.sdk.modules.kuxMarked.I_Marked
import uts.sdk.modules.kuxMarked.useMarked

/** The shared markdown lexer. */
val marked: I_Marked by lazy { useMarked() }
