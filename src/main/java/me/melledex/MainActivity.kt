/*
 * Hosts the React Native screen as a plain ReactActivity with no code of its own.
 */
package me.melledex

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity()
