/*
 * Stand-in for Google Play services' Task: its listeners hear its outcome on the main thread.
 */
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T)
}

fun interface OnFailureListener {
  fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {
  companion object {
    /**
     * Play services makes finished tasks with Tasks.forResult and Tasks.forException, not on Task.
     */
    fun <T> forResult(result: T) = Task(result, null)
    fun <T> forException(exception: Exception) = Task<T>(null, exception)
  }

  private val main = Handler(Looper.getMainLooper())

  @Suppress("UNCHECKED_CAST")
  fun addOnSuccessListener(listener: OnSuccessListener<T>) = apply {
    if (exception == null) main.post { listener.onSuccess(result as T) }
  }

  fun addOnFailureListener(listener: OnFailureListener) = apply {
    exception?.let { main.post { listener.onFailure(it) } }
  }
}
