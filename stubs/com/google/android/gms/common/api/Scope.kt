/*
 * Stand-in for Google Play services' Scope: an OAuth scope.
 */
package com.google.android.gms.common.api

data class Scope(val scopeUri: String)
