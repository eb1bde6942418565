package listener

/**
 * The text an input dialog took: onValidate decides whether it may be confirmed.
 */
interface InputListener {
    fun onConfirm(input: String)

    fun onValidate(input: String): Boolean
}
