// Stand-in for the Firebase entry object (com.google.firebase:firebase-common), which no registry
// here serves: the receiver of the extension properties the app calls (see crashlytics/).
package com.google.firebase

object Firebase
