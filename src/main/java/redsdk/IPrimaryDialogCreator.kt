package redsdk

import com.garvarel.red.interfaces.ISuperRedDialogCreator

/**
 * The app-side name of the SDK's dialog creator: one interface under both names.
 */
typealias IPrimaryDialogCreator = ISuperRedDialogCreator
