/*
 * Subclass of Observable that marks itself changed before each notify, so every notifyObservers
 * call reaches all registered observers.
 */
package com.raldafen.mediaplayer

import java.util.Observable

class FragmentObserver : Observable() {
    override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }
}
