package com.fenvaro.photos.gallery.simple.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Runs block in a new transaction and commits it; with execPendingActions the commit is carried
 * out before this returns.
 */
fun FragmentManager.transact(execPendingActions: Boolean, block: FragmentTransaction.() -> Unit) {
    beginTransaction().apply(block).commit()
    if (execPendingActions) {
        executePendingTransactions()
    }
}

/** Adds (or replaces) fragments in one committed transaction. */
fun FragmentManager.addFragment(block: FragmentTransaction.() -> Unit) = transact(false, block)

/** Every fragment this manager holds now. */
fun FragmentManager.forEachFragment(action: (Fragment) -> Unit) {
    fragments.forEach(action)
}
