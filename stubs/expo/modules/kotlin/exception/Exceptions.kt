// Stands in for the Expo modules host's exceptions: only the one the module throws.
package expo.modules.kotlin.exception

object Exceptions {
    class ReactContextLost : RuntimeException("The React context has been lost")
}
