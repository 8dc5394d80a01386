/*
 * Stand-in for androidx.credentials' GetCredentialException and the two kinds that the app tells
 * apart.
 */
package androidx.credentials.exceptions

abstract class GetCredentialException(message: String?) : Exception(message)

class GetCredentialCancellationException(message: String?) : GetCredentialException(message)

class NoCredentialException(message: String?) : GetCredentialException(message)
