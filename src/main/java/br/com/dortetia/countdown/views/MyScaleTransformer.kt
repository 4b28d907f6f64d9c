/*
 * Declares a class with no members, so it holds no state or behaviour.
 */
package br.com.dortetia.countdown.views

class MyScaleTransformer {
}
