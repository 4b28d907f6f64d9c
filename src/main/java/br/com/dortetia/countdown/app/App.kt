/*
 * Holds the single CDApplication instance; App() returns it after init.
 */
package br.com.dortetia.countdown.app

object App {

    lateinit var instance: CDApplication

    fun init(app: CDApplication) {
        instance = app
    }

    operator fun invoke() = instance

}
