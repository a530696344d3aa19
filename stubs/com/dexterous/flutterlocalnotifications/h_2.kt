// Stand-in for the notifications plug-in's permission-result callback, which is not served here.
package com.dexterous.flutterlocalnotifications

interface h_2 {
    fun s(granted: Boolean)

    fun A()
}
