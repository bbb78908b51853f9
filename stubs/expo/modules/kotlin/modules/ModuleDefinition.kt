// Stands in for the Expo modules host's module definition DSL. The host keeps each function
// under its name and calls it with the caller's JavaScript values (Double, List, Map), in order.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

class ModuleDefinitionData(
    val name: String,
    val functions: Map<String, (List<Any?>) -> Any?>,
)

class ModuleDefinitionBuilder {
    private var name = ""
    private val functions = LinkedHashMap<String, (List<Any?>) -> Any?>()

    fun Name(name: String) {
        this.name = name
    }

    fun AsyncFunction(name: String, body: () -> Any?) {
        functions[name] = { body() }
    }

    fun <P0> AsyncFunction(name: String, body: (P0) -> Any?) {
        functions[name] = { args -> body(args[0] as P0) }
    }

    fun <P0, P1, P2, P3> AsyncFunction(name: String, body: (P0, P1, P2, P3) -> Any?) {
        functions[name] = { args -> body(args[0] as P0, args[1] as P1, args[2] as P2, args[3] as P3) }
    }

    fun build() = ModuleDefinitionData(name, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
