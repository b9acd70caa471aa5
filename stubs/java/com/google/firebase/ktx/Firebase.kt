// Stand-in for the Firebase SDK's Kotlin entry point (not served here): the Firebase object that
// the analytics stand-in hangs its `Firebase.analytics` property on.
package com.google.firebase.ktx

object Firebase
